// Stand-in for media3's Log (renamed logging.LogUtil): logs through android.util.Log.
package logging;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void warn(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }
}
