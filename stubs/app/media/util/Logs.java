// Stand-in for media3's Log (renamed app.media.util.Logs): writes to Android's log.
package app.media.util;

import android.util.Log;

public final class Logs {
    private Logs() {
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
