// Stand-in for CameraX's Threads (renamed app.bridge3.Threads): checks the caller is on the main
// thread.
package app.bridge3;

import android.os.Looper;

public final class Threads {
    private Threads() {
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }
}
