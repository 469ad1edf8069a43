// Stand-in for a renamed state listener (app.listeners.StateListener): told each state.
package app.listeners

fun interface StateListener {
    fun onState(state: Any?)
}
