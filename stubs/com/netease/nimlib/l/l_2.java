// Stand-in for a compiler outline helper stranded in the SDK's package (com.netease.nimlib.l.l_2):
// e() is the sRGB colour space.
package com.netease.nimlib.l;

import android.graphics.ColorSpace;

public final class l_2 {
    private l_2() {
    }

    public static ColorSpace e() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }
}
