// Stand-in for a renamed library broadcast receiver (receiver.DispatchReceiver), kind 1 being
// ExoPlayer's connectivity receiver: owner is the NetworkMonitor it was registered for. The
// stand-in does nothing on a broadcast.
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DispatchReceiver extends BroadcastReceiver {
    public final Object owner;
    private final int kind;

    public DispatchReceiver(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
