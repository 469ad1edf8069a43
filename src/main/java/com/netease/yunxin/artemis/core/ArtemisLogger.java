/*
 * Writes each message to Android's log at info level under the tag Artemis.
 */
package com.netease.yunxin.artemis.core;

import android.util.Log;

/**
 * The probe library's log.
 */
public final class ArtemisLogger {
    private static final String TAG = "Artemis";

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
