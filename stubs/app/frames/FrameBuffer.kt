// Stand-in for camera-pipe's frame buffer (renamed app.frames.FrameBuffer): whether it is active,
// and under its lock the current frame, the count and the pending frames.
package app.frames

class FrameBuffer {
    @Volatile
    var active = true
    val lock = Any()
    var current: Any? = null
    var count = 0
    val pending = ArrayList<Any?>()
}
