package com.netease.nimlib.biz;

import com.netease.nimlib.SdkConfig;

/**
 * The app's package, as the SDK keys its per-app records.
 */
public final class PkgInfoUtil {

    private PkgInfoUtil() {
    }

    public static String getPackageName() {
        return SdkConfig.getContext() == null ? "" : SdkConfig.getContext().getPackageName();
    }
}
