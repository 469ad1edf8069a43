// Stand-in for CameraX's RotationProvider (renamed into app.bridge): an orientation listener, the
// targets it reports to, and the last rotation seen.
package app.bridge

import android.view.OrientationEventListener

class OrientationWatcher(@JvmField val listener: OrientationEventListener) {
    @JvmField val lock = Any()
    @JvmField val targets = HashMap<Any, Any>()
    @JvmField var lastRotation = -1
}
