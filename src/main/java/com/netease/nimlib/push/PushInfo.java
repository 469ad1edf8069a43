package com.netease.nimlib.push;

import com.netease.nimlib.SdkConfig;

import java.util.UUID;

/**
 * What the link is opened for: the app key it logs in under, and this device's id.
 */
public final class PushInfo {

    private static final String DEVICE_ID = UUID.randomUUID().toString();

    private PushInfo() {
    }

    public static String getAppKey() {
        return SdkConfig.getAppKey();
    }

    public static String getDeviceId() {
        return DEVICE_ID;
    }
}
