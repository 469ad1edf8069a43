// Stand-in for the SDK's Flutter plugin's SafeResult: runCallback runs a callback the
// channel was handed.
package com.netease.nimflutter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SafeResult {
    private SafeResult() {
    }

    public static void runCallback(Function0<Unit> target) {
        target.invoke();
    }
}
