// Stand-in for CameraX's size-pair combinations (renamed combos.SizeCombinations): one combination
// per format of the second stream, the first stream PRIV at the first size.
package combos

import streamconfig.StreamConfigs
import surface.StreamCombination
import surface.StreamDefaults
import surface.StreamFormat
import H.Z0_2

object SizeCombinations {
    fun forSizes(first: Z0_2, second: Z0_2) = listOf(StreamFormat.PRIV, StreamFormat.YUV).map { format ->
        StreamCombination().apply {
            addConfig(StreamConfigs.of(StreamFormat.PRIV, first, StreamDefaults.USE_CASE))
            addConfig(StreamConfigs.of(format, second, StreamDefaults.USE_CASE))
        }
    }
}
