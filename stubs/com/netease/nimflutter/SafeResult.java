// Stand-in for the SDK's Flutter plugin's SafeResult: runCallback runs a callback the
// channel was handed.
package com.netease.nimflutter;

import callback.Action;

public final class SafeResult {
    private SafeResult() {
    }

    public static void runCallback(Action target) {
        target.invoke();
    }
}
