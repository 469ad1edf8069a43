// Stand-in for WorkManager's tracer and operation state (renamed app.dispatch.Tracer): a state
// number, INITIAL_STATE being the in-progress one.
package app.dispatch

class Tracer(val state: Int) {
    companion object {
        @JvmField
        val INITIAL_STATE = Tracer(1)
    }
}
