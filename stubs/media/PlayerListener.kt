// Stand-in for media3's Player.Listener (renamed): the events the callers deliver; each does
// nothing unless overridden, as in the library.
package media

import cuetext.CueBatch

interface PlayerListener {
    fun onMetadataChanged(metadata: MediaInfo) {}

    fun onAttributesChanged(attributes: AudioAttrs) {}

    fun onCueGroup(cues: CueBatch) {}

    fun onParametersChanged(parameters: PlaybackParams) {}
}
