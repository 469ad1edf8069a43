// Stand-in: media3 transformer's DefaultEncoderFactory and its builder (both renamed d2.s_2): made
// for a context, its video encoder settings (c) set, then built from the builder.
package d2;

import android.content.Context;

public final class s_2 {
    public final Context context;
    public t0_2 c;

    public s_2(Context context) {
        this.context = context;
    }

    public s_2(s_2 builder) {
        this.context = builder.context;
        this.c = builder.c;
    }
}
