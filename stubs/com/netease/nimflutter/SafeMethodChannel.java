// Stand-in for the SDK's Flutter plugin's SafeMethodChannel: runCallback runs a callback the
// channel was handed.
package com.netease.nimflutter;

import callback.Action;

public final class SafeMethodChannel {
    private SafeMethodChannel() {
    }

    public static void runCallback(Action target) {
        target.invoke();
    }
}
