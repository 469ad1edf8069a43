// Stand-in for media3's custom-span bundler (renamed app.media.format.SpanBundles): stores one span
// of a Spanned as a Bundle of its range, flags, type code and parameters.
package app.media.format;

import android.os.Bundle;
import android.text.Spanned;

public final class SpanBundles {
    public static final String KEY_START = Integer.toString(0, 36);
    public static final String KEY_END = Integer.toString(1, 36);
    public static final String KEY_FLAGS = Integer.toString(2, 36);
    public static final String KEY_TYPE = Integer.toString(3, 36);
    public static final String KEY_PARAMS = Integer.toString(4, 36);

    private SpanBundles() {
    }

    public static Bundle bundleSpan(Spanned spanned, Object span, int type, Bundle params) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_START, spanned.getSpanStart(span));
        bundle.putInt(KEY_END, spanned.getSpanEnd(span));
        bundle.putInt(KEY_FLAGS, spanned.getSpanFlags(span));
        bundle.putInt(KEY_TYPE, type);
        if (params != null) {
            bundle.putBundle(KEY_PARAMS, params);
        }
        return bundle;
    }
}
