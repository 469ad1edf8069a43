// Stand-in for media3's HandlerWrapper (renamed playback.LooperHandler): posts to an Android
// Handler.
package playback;

import android.os.Handler;

public class LooperHandler {
    public final Handler handler;

    public LooperHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
