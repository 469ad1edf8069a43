// Stand-in for a renamed state snapshot (app.state.StateSnapshot): the state it holds.
package app.state

class StateSnapshot(val state: Any?)
