/*
 * Declares the JavaScript-channel host API, its named channel type, and an empty HTTP auth API
 * type.
 */
package app.channel

/** Host API of the JavaScript channels; they are registered in its registrar's instance manager. */
class ChannelHostApi(val registrar: PigeonRegistrar)

/** A JavaScript channel the page can post to under its name. */
class NamedChannel(val name: String, api: ChannelHostApi)

class HttpAuthApi
