// Stand-in for lifecycle-process's ProcessLifecycleOwner (fields renamed): started and resumed
// counters (a, b), the pause-sent and stop-sent flags (c, d), and the registry (f) that moves to
// each event's target state.
package androidx.lifecycle

class ProcessLifecycleOwner {
    @JvmField var a = 0
    @JvmField var b = 0
    @JvmField var c = true
    @JvmField var d = true
    @JvmField val f = Registry()

    class Registry {
        var state = Lifecycle.State.INITIALIZED
            private set

        fun handleLifecycleEvent(event: Lifecycle.Event) {
            state = event.targetState
        }
    }
}
