/*
 * Gives WebCallback a second name for code that handles channel replies.
 */
package app.channel

typealias ReplyHandler = WebCallback
