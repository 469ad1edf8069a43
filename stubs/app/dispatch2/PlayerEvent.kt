// Stand-in for one of media3's merged player-listener events (renamed): kind picks which listener
// callback it stands for.
package app.dispatch2

class PlayerEvent(val kind: Int)
