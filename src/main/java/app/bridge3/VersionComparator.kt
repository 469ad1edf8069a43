/*
 * Compares dotted version strings segment by segment as integers.
 */
package app.bridge3

/**
 * Version string comparison.
 * Compares dotted versions (e.g. "1.0.2") numerically. Non-numeric segments are treated as 0.
 */
object VersionComparator {

    /**
     * Returns true if [current] is strictly newer than [last].
     */
    fun isNewerThan(current: String, last: String): Boolean {
        val curParts = parseVersion(current)
        val lastParts = parseVersion(last)
        val maxLen = maxOf(curParts.size, lastParts.size)
        for (i in 0 until maxLen) {
            // Missing segments count as 0, so "1.2" and "1.2.0" compare equal and isNewerThan
            // returns false.
            val cur = curParts.getOrElse(i) { 0 }
            val lastVal = lastParts.getOrElse(i) { 0 }
            when {
                cur > lastVal -> return true
                cur < lastVal -> return false
            }
        }
        return false
    }

    /**
     * Parses version string into list of numeric segments. Ignores build metadata (+...) and pre-release (-...).
     */
    fun parseVersion(v: String): List<Int> {
        // The '+' suffix is dropped before the '-' one, so "2.0.1-beta+7" reduces to "2.0.1" and
        // parses to [2, 0, 1].
        val core = v.trim().split('+').first().split('-').first()
        // A blank input, or one with only a suffix such as "+5", becomes [0].
        if (core.isEmpty()) return listOf(0)
        return core.split('.')
            .map { it.toIntOrNull() ?: 0 }
    }
}
