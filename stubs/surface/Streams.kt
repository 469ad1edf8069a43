// Stand-ins for CameraX's stream combination tables (renamed surface.*; the same classes as H.*):
// the combination, the formats, sizes and default use case its configurations name.
package surface

import H.X0_2
import H.Z0_2
import H.b1_2
import H.d1_2

typealias StreamCombination = H.Y0_2

object StreamFormat { val PRIV = b1_2(); val YUV = b1_2() }

object StreamSize {
    val X_VGA = Z0_2(); val S720P_16_9 = Z0_2(); val S1080P_16_9 = Z0_2(); val S1080P_4_3 = Z0_2()
    val S1440P_16_9 = Z0_2(); val UHD = Z0_2(); val MAXIMUM_16_9 = Z0_2(); val MAXIMUM_4_3 = Z0_2()
}

object StreamDefaults { val USE_CASE: X0_2 = d1_2.e }
