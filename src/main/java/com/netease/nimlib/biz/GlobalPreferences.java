/*
 * The SDK's preferences that outlive a login, such as the last LBS answer.
 */
package com.netease.nimlib.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.SdkConfig;

public final class GlobalPreferences {

    private GlobalPreferences() {
    }

    public static SharedPreferences getSharedPreferences() {
        return SdkConfig.getContext().getSharedPreferences("NIMSDK_Global", Context.MODE_PRIVATE);
    }
}
