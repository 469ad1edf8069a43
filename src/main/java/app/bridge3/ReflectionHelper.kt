/*
 * Reads a tapped message notification's session from the SDK's objects without naming the SDK's
 * classes: a no-argument reflective call, and the mapping of a raw session type to a Tap.
 */
package app.bridge3

import app.bridge2.Tap

object ReflectionHelper {
    /** Calls the public no-argument method [name] on [target] and returns its result. */
    fun call(target: Any, name: String): Any? = target.javaClass.getMethod(name).invoke(target)

    /**
     * The session type arrives as a number (the JSON extra, or the SDK enum's getValue()) or as an
     * enum constant; the Tap holds its integer value as text. No session id or no type gives no tap.
     */
    fun toTap(rawType: Any?, sessionId: String?, extra: String?): Tap? {
        if (sessionId.isNullOrBlank()) return null
        val type = when (rawType) {
            null -> return null
            is Number -> rawType.toInt().toString()
            is Enum<*> -> runCatching { call(rawType, "getValue") }.getOrNull()?.toString() ?: rawType.name
            else -> rawType.toString().ifBlank { return null }
        }
        return Tap(sessionId, type, extra)
    }
}
