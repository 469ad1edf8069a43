package com.netease.nimlib.push;

import com.netease.nimlib.SdkConfig;

/**
 * What the link is opened for: the app key it logs in under.
 */
public final class PushInfo {

    private PushInfo() {
    }

    public static String getAppKey() {
        return SdkConfig.getAppKey();
    }
}
