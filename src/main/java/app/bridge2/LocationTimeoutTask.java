/*
 * Runs one of two follow-ups for a LocationHandler. Mode 0 ends a request that ran out of time
 * with an error chosen from the current permissions. Any other mode takes over the pending result
 * and timeout task, then fetches a location or fails with "denied".
 */
package app.bridge2;

import android.content.pm.PackageManager;
import io.flutter.plugin.common.MethodChannel;

public final class LocationTimeoutTask implements Runnable {
    public final int mode;
    public final LocationHandler locator;
    public LocationTimeoutTask(LocationHandler locator,int mode){
        this.mode = mode;
        this.locator = locator;
    }

    /**
     * Mode 0 only reads permissions. It does not clear pendingResult or the timeout task itself.
     */
    public final void run() {
        switch (this.mode) {
            case 0:
                LocationHandler current = this.locator;
                // Coarse without fine reports "approximate"; every other case reports "timeout".
                if (!current.hasFinePermission() && current.activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    current.finishWithError("approximate","当前仅大致位置，需要精确位置请到系统设置开启");
                } else {
                    current.finishWithError("timeout","定位超时，请稍后重试");
                }
                return;
            default:
                current = this.locator;
                MethodChannel.Result result = current.pendingResult;
                // pendingResult is cleared first, so a repeated run does nothing. The pending
                // timeout task is also removed from the handler before fetching.
                if (result != null) {
                    current.pendingResult = null;
                    LocationTimeoutTask pending = current.timeoutTask;
                    current.timeoutTask = null;
                    if (pending != null) {
                        current.handler.removeCallbacks(pending);
                    }

                    // Either fine or coarse permission is enough to fetch. Only when both are
                    // missing is the taken result answered here, with code "denied".
                    if (current.hasAnyLocationPermission()) {
                        current.fetchLocation(result);
                    } else {
                        result.error("denied","未获得定位权限，请在系统设置中开启定位", null);
                    }
                }
        }

    }
}
