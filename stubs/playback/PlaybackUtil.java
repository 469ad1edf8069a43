// Stand-in for media3's common Util (renamed playback.PlaybackUtil): the device description the
// media classes read when they load, and the bundle key of a field number.
package playback;

import android.os.Build;

public final class PlaybackUtil {
    public static final String DEVICE_DESCRIPTION =
            Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT;

    private PlaybackUtil() {
    }

    /** The bundle key of field n: n in base 36. */
    public static String fieldKey(int n) {
        return Integer.toString(n, 36);
    }
}
