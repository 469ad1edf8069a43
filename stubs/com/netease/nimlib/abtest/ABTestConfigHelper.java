// TEMPORARY, not a stand-in: the two members of the first commit's
// com/netease/nimlib/abtest/ABTestConfigHelper.java that the link and login files call, with the
// same keys and defaults, until issue 6 brings that file into the build. Delete at that merge.
package com.netease.nimlib.abtest;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.SdkConfig;

public final class ABTestConfigHelper {

    private ABTestConfigHelper() {
    }

    private static SharedPreferences prefs() {
        return SdkConfig.getContext().getSharedPreferences("NIM_ABTEST_CONFIG", Context.MODE_PRIVATE);
    }

    public static boolean isV2LoginTimeoutBackgroundHandlerEnabled() {
        return prefs().getBoolean("K_V2_LOGIN_TIMEOUT_BACKGROUND_HANDLER_ENABLED", true);
    }

    public static long getLinkNextAndroidConnectTimeout() {
        long value = prefs().getLong("K_LINK_NEXT_ANDROID_CONNECT_TIMEOUT", 10000L);
        return value > 0 ? value : 10000L;
    }
}
