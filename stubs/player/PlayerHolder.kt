// Stand-in for the media3 lambda holder (renamed) that forwards playback-info updates to its player.
package player

class PlayerHolder(@JvmField val player: PlayerCore)
