package com.netease.nimlib.push;

import com.netease.nimlib.push.net.lbs.LbsManager;

/**
 * A network check's result told to the LBS manager (CallbackDispatcher's network check for the
 * kinds other than 24): network available or gone.
 */
public final class LbsNetworkNotifier {
    private LbsNetworkNotifier() {
    }

    public static void b(LbsManager lbs, boolean available) {
        if (available) {
            lbs.onNetworkAvailable();
        } else {
            lbs.onNetworkUnavailable();
        }
    }
}
