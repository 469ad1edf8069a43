// Stand-in for ExoPlayer's NetworkTypeObserver (renamed playback.NetworkMonitor): keeps the last
// network type reported to it; executor runs its telephony callbacks.
package playback;

import java.util.concurrent.Executor;

public class NetworkMonitor {
    public final Executor executor;
    private int networkType;

    public NetworkMonitor(Executor executor) {
        this.executor = executor;
    }

    public synchronized void updateNetworkType(int networkType) {
        this.networkType = networkType;
    }
}
