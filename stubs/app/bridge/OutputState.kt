// Stand-ins for CameraX's video output source state and its observer (renamed app.bridge): told
// each new state.
package app.bridge

class OutputState

fun interface OutputStateObserver {
    fun onUpdate(state: OutputState)
}
