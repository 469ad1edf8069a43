// Stand-in for CameraX's CameraX instance (renamed into app.bridge): what its shutdown touches.
package app.bridge

import cameracore.CameraRegistry
import java.util.concurrent.Executor

class CameraRuntime(
    @JvmField val tracker: Tracker,
    @JvmField val orientation: LazyValue,
    @JvmField val repository: CameraRegistry,
    @JvmField val executor: Executor,
) {
    /** Something shutdown stops first. */
    interface Tracker {
        fun stop()
    }

    /** A value made on first use; isCreated tells whether it has been. */
    class LazyValue(private val factory: () -> Any?) {
        private var created = false
        private var value: Any? = null

        @Synchronized
        fun isCreated(): Boolean = created

        @Synchronized
        fun getValue(): Any? {
            if (!created) {
                value = factory()
                created = true
            }
            return value
        }
    }
}
