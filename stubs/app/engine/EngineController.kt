// Stand-in for a renamed library controller whose state is refreshed on request.
package app.engine

class EngineController {
    var refreshes = 0
        private set

    fun refresh() {
        refreshes++
    }
}
