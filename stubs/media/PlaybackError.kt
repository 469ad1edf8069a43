// Stand-in for media3's PlaybackException (renamed).
package media

class PlaybackError(message: String?, cause: Throwable?) : Exception(message, cause)
