/*
 * Carries an optional camera executor and gives value equality, hashing and a text form based on
 * it alone; the other executor and handler slots are printed as null.
 */
package app.camera.config

import java.util.concurrent.Executor

class ThreadConfig(
    val defaultCameraExecutor: Executor? = null,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThreadConfig) return false
        // Executors are compared with their own equals, and two null executors make equal
        // ThreadConfigs.
        return defaultCameraExecutor == other.defaultCameraExecutor
    }

    // The other executors and handlers are always null, so only the camera executor contributes (times 31^3)
    override fun hashCode(): Int = (defaultCameraExecutor?.hashCode() ?: 0) * 29791

    override fun toString(): String =
        "ThreadConfig(defaultLightweightExecutor=null, defaultBackgroundExecutor=null, defaultBlockingExecutor=null, defaultCameraExecutor=" +
            "$defaultCameraExecutor, defaultCameraHandler=null, defaultCameraHandlerFn=null, testOnlyScope=null)"
}
