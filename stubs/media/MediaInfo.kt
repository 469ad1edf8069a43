// Stand-in for media3's MediaMetadata (renamed); the callers only pass it on.
package media

class MediaInfo
