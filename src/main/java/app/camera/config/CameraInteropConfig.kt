/*
 * Immutable holder for an optional camera device callback, capture session listener and open-retry
 * timeout; any of them may be null.
 */
package app.camera.config

import android.hardware.camera2.CameraDevice
import app.session.CaptureSessionListener
import app.timing.NanoDuration

data class CameraInteropConfig(
    val cameraDeviceStateCallback: CameraDevice.StateCallback?,
    val cameraCaptureSessionListener: CaptureSessionListener?,
    val cameraOpenRetryMaxTimeoutNs: NanoDuration?
)
