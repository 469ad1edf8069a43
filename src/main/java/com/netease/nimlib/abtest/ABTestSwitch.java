/*
 * Switches the server's A/B test config turns on or off.
 */
package com.netease.nimlib.abtest;

import com.netease.nimlib.biz.ConfigStore;

public final class ABTestSwitch {

    private ABTestSwitch() {
    }

    /**
     * The server's detail of each session ack is kept beside its time.
     */
    public static boolean isAckDetailEnabled() {
        return ConfigStore.prefs().getBoolean("K_ACK_DETAIL_ENABLED", false);
    }
}
