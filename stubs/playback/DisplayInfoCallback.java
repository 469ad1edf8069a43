// Stand-in for ExoPlayer's display-info telephony callback (renamed playback.DisplayInfoCallback):
// registered for a NetworkMonitor and unregistered at once; it reports nothing itself.
package playback;

import android.telephony.TelephonyCallback;

public class DisplayInfoCallback extends TelephonyCallback {
    private final NetworkMonitor monitor;

    public DisplayInfoCallback(NetworkMonitor monitor) {
        this.monitor = monitor;
    }
}
