// Stand-ins for CameraX's session-config and control pieces (renamed app.camera): the holder of a
// session-config builder (its tags and the camera callbacks added), the tag store, and the camera
// control keeping the zoom ratio set.
package app.camera

class SessionConfigHolder(val builder: SessionConfigBuilder)

class SessionConfigBuilder {
    var tags: Any? = TagStore()
    val callbacks = ArrayList<Any?>()

    fun addCallback(callback: Any?) {
        callbacks.add(callback)
    }
}

class TagStore {
    val values = HashMap<String, Any?>()
}

class CameraControlImpl {
    var ratio = 1f

    fun setZoomRatio(ratio: Float) {
        this.ratio = ratio
    }
}
