// Stand-in for compiler-made helpers (F0.b_2) whose bodies are lost: ImageDecodeListener calls p and
// C on the decoder before it sets the size and colour space. Nothing tells what they set, so they
// do nothing.
package F0;

import android.graphics.ImageDecoder;

public final class b_2 {
    private b_2() {
    }

    public static void p(ImageDecoder decoder) {
    }

    public static void C(ImageDecoder decoder) {
    }
}
