// Stand-ins for the camera plugin's saved-file delivery (renamed app.storage): the target told the
// saved file's path.
package app.storage

fun interface SaveTarget {
    fun onSaved(path: String)
}

object FileSaver {
    @JvmStatic
    fun deliver(path: String, target: SaveTarget) {
        target.onSaved(path)
    }
}
