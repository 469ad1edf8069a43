// Stand-in for a library's shared state holder (renamed state.SharedState): only made here.
package state

class SharedState
