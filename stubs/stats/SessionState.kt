// Stand-in for media3's PlaybackStatsListener session tracker (renamed): the session's last error.
package stats

import media.PlaybackError

class SessionState {
    @JvmField var lastError: PlaybackError? = null
}
