// Stand-in for camera-pipe's opened camera device (renamed app.device.DeviceHandle): released once.
package app.device

class DeviceHandle {
    var released = false
        private set

    fun release() {
        released = true
    }
}
