// Stand-in for a renamed library session tracker: the time it has been idle and the current
// state, whose flags mark the session expired.
package app.session

class SessionTracker {
    var idleMillis = 0L
    val state = State(SessionFlags())

    class State(var current: Any?)
}

class SessionFlags {
    var expired = false
}
