// Stand-in for media3's ExoPlayerImplInternal.PlaybackInfoUpdateListener (renamed).
package player

import media.UpdateInfo

interface UpdateListener {
    fun onUpdate(update: UpdateInfo)
}
