// Stand-in for a renamed ExoPlayer holder (app.dispatch.handlers.MultiRoleHandler) in its
// wake-lock role: secondary holds the PowerManager.WakeLock, released under the holder's monitor.
// In the websocket probe's role (kind 17) primary holds the OkHttp client and secondary its
// WebSocket. In WorkManager's role it is handed a work spec id with the reason it is stopped for.
package app.dispatch.handlers;

import okhttp3.OkHttpClient;
import okhttp3.WebSocket;

public class MultiRoleHandler {
    public Object primary;
    public Object secondary;

    public MultiRoleHandler(int kind, boolean flag) {
    }

    public Object stoppedWorkSpecId;
    public int stopReason;

    public void dispatchWorkSpecId(Object workSpecId, int reason) {
        stoppedWorkSpecId = workSpecId;
        stopReason = reason;
    }

    // Closes the probe's websocket with a normal close; errors are ignored.
    public void closeConnectionQuietly() {
        try {
            if (secondary instanceof WebSocket) {
                ((WebSocket) secondary).close(1000, null);
            }
        } catch (Throwable ignored) {
        }
    }

    // Stops the client's dispatcher threads once the probe's websocket is closed.
    public static void shutdownExecutor(MultiRoleHandler handler) {
        if (handler.primary instanceof OkHttpClient) {
            ((OkHttpClient) handler.primary).dispatcher().executorService().shutdown();
        }
    }
}
