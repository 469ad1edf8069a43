// Stand-in for media3's ExoPlayerImpl (renamed), as the callers reach it through PlayerHolder and
// MetadataUpdate: its executor, its metadata, and where a playback-info update is handled.
package player

import media.MediaInfo
import media.UpdateInfo
import java.util.concurrent.Executor

interface PlayerCore {
    val executor: Executor
    val mediaMetadata: MediaInfo

    fun handleUpdate(update: UpdateInfo)
}
