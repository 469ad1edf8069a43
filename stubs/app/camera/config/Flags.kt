// Stand-in for camera-pipe's CameraPipe.Flags (renamed app.camera.config.Flags) with every flag at
// its default, so all are equal.
package app.camera.config

class Flags {
    override fun equals(other: Any?): Boolean = other is Flags

    override fun hashCode(): Int = false.hashCode()
}
