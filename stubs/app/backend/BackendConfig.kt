// Stand-in for camera-pipe's CameraBackendConfig (renamed app.backend.BackendConfig), built with its
// defaults mask; equal when built alike.
package app.backend

data class BackendConfig(val defaults: Int)
