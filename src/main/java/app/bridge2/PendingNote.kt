/*
 * Immutable value holding a version, a title and a body.
 */
package app.bridge2

data class PendingNote(val version: String, val title: String, val body: String)
