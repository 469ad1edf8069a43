/*
 * Immutable value holding a session id, a session type and an optional extra.
 */
package app.bridge2

data class Tap(val sessionId: String, val sessionType: String, val extra: String?)
