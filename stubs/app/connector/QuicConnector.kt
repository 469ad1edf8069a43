// Stand-in for a renamed CameraX holder (app.connector.QuicConnector): its registry, keyed by
// camera identifier, under its lock.
package app.connector

class QuicConnector {
    val lock = Any()
    val registry = HashMap<Any?, Any?>()
}
