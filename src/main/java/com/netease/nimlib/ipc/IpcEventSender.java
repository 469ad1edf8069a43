package com.netease.nimlib.ipc;

import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.SdkConfig;

/**
 * Hands an event from a side process to the app's main process, as a broadcast inside the app.
 */
public final class IpcEventSender {

    public static final String ACTION = "com.netease.nimlib.ipc.EVENT";
    public static final String EXTRA_EVENT = "event";

    private IpcEventSender() {
    }

    public static void send(String event) {
        Context context = SdkConfig.getContext();
        if (context == null) {
            return;
        }
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()).putExtra(EXTRA_EVENT, event));
    }
}
