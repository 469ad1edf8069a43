// Stand-in for media3's ExoPlayerImplInternal.PlaybackInfoUpdate (renamed); the callers only pass
// it on.
package media

class UpdateInfo
