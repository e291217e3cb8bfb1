/*
 * A non-fatal event's session, its time in seconds, and optional custom keys.
 */
package app.crashevents

class NonFatalEvent(val sessionId: String, val timestampSeconds: Long, val keys: Map<String, String>?)
