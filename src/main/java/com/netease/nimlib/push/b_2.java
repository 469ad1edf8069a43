package com.netease.nimlib.push;

import com.netease.nimlib.push.net.lbs.LbsManager;

/**
 * A network check's result told to the LBS manager (CallbackDispatcher's network check for the
 * kinds other than 24): network available or gone.
 */
public final class b_2 {
    private b_2() {
    }

    public static void b(LbsManager lbs, boolean available) {
        if (available) {
            lbs.onNetworkAvailable();
        } else {
            lbs.onNetworkUnavailable();
        }
    }
}
