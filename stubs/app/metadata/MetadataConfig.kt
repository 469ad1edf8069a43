// Stand-in for camera-pipe's CameraMetadataConfig (renamed app.metadata.MetadataConfig), built with
// its defaults mask; equal when built alike.
package app.metadata

data class MetadataConfig(val defaults: Int)
