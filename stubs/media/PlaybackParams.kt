// Stand-in for media3's PlaybackParameters (renamed); the callers only pass it on.
package media

class PlaybackParams
