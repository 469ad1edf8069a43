// Stand-in for media3's merged lambda runnables (renamed): kind picks the body. The callers make
// kind 4: the player handles a playback-info update on its own executor.
package player

import media.UpdateInfo

class PlayerTask(private val kind: Int, private val first: Any?, private val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            4 -> (first as PlayerCore).handleUpdate(second as UpdateInfo)
        }
    }
}
