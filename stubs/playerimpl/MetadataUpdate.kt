// Stand-in for the media3 lambda holder (renamed) that sends its player's metadata to listeners.
package playerimpl

import player.PlayerCore

class MetadataUpdate(@JvmField val player: PlayerCore)
