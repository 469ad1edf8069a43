// Stand-in for camera-pipe's Log (renamed N0.i_2): f tells whether debug logging is on for a tag.
package N0

object i_2 { @JvmStatic fun f(tag: String) = android.util.Log.isLoggable(tag, android.util.Log.DEBUG) }
