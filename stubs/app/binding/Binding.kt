// Stand-ins for CameraX's lifecycle camera pieces (renamed): the binder that makes its repository
// once the camera core is there, and the repository of lifecycle-bound cameras by key, updated
// under its lock.
package app.binding

class CameraBinder(var core: Any?) {
    var repository: Any? = null
    var boundKeys: Any? = null

    fun ensureInitialized() {
        if (repository == null) repository = CameraRepository()
    }
}

class CameraRepository {
    val lock = Any()
    val cameras = HashMap<CameraKey, LifecycleBoundCamera>()

    fun update(camera: LifecycleBoundCamera) {
        camera.updates++
    }
}

data class CameraKey(val lifecycleOwner: Any?, val cameraId: String)

class LifecycleBoundCamera {
    var updates = 0
}
