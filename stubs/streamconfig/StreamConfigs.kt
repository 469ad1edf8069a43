// Stand-in for CameraX's stream configuration factory (renamed streamconfig.StreamConfigs): of is
// f3.g_2.i under its other name.
package streamconfig

import H.X0_2
import H.Z0_2
import H.b1_2

object StreamConfigs {
    fun of(format: b1_2, size: Z0_2, useCase: X0_2) = f3.g_2.i(format, size, useCase)
}
