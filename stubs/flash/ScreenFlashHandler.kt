// Stand-in for CameraX's ScreenFlashWrapper (renamed): holds the listener of the flash in progress
// and tells it once the flash is done.
package flash

import app.bridge.ScreenFlashDoneListener

class ScreenFlashHandler {
    @JvmField val lock = Any()
    @JvmField var pendingListener: ScreenFlashDoneListener? = null

    fun complete() {
        synchronized(lock) {
            pendingListener?.onFlashDone()
            pendingListener = null
        }
    }
}
