// Stand-in for media3's ListenerSet (renamed): sends events flagged by an event id until it is
// released; the events sent are kept in order.
package app.media

class ListenerGroup {
    val sent = ArrayList<Pair<Int, Any>>()
    var released = false
        private set

    fun sendEvent(eventFlag: Int, event: Any) {
        synchronized(sent) {
            if (!released) sent.add(eventFlag to event)
        }
    }

    fun release() {
        synchronized(sent) { released = true }
    }
}
