// Stand-in: renamed androidx.work Constraints (androidx.work is not served here), with the nine
// arguments of its full constructor: network request, network type, requires charging, device idle,
// battery not low, storage not low, content trigger update delay and max delay, content URI triggers.
package B2;

import java.util.Set;

public final class e {
    public final L2.f_2 networkRequest;
    public final C_2 requiredNetworkType;
    public final boolean requiresCharging;
    public final boolean requiresDeviceIdle;
    public final boolean requiresBatteryNotLow;
    public final boolean requiresStorageNotLow;
    public final long contentTriggerUpdateDelayMillis;
    public final long contentTriggerMaxDelayMillis;
    public final Set<Object> contentUriTriggers;

    public e(L2.f_2 networkRequest, C_2 requiredNetworkType, boolean requiresCharging,
            boolean requiresDeviceIdle, boolean requiresBatteryNotLow, boolean requiresStorageNotLow,
            long contentTriggerUpdateDelayMillis, long contentTriggerMaxDelayMillis, Set<Object> contentUriTriggers) {
        this.networkRequest = networkRequest;
        this.requiredNetworkType = requiredNetworkType;
        this.requiresCharging = requiresCharging;
        this.requiresDeviceIdle = requiresDeviceIdle;
        this.requiresBatteryNotLow = requiresBatteryNotLow;
        this.requiresStorageNotLow = requiresStorageNotLow;
        this.contentTriggerUpdateDelayMillis = contentTriggerUpdateDelayMillis;
        this.contentTriggerMaxDelayMillis = contentTriggerMaxDelayMillis;
        this.contentUriTriggers = contentUriTriggers;
    }
}
