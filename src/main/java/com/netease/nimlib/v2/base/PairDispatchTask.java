/*
 * A Runnable that forwards the stored Pair to SessionEventHandler.handlePair when code is 0, and
 * to SessionUpdateHandler.handlePair for any other code.
 */
package com.netease.nimlib.v2.base;

import android.util.Pair;

public final class PairDispatchTask implements Runnable {
    public final /* synthetic */ int code;
    public final /* synthetic */ Pair pair;

    public /* synthetic */ PairDispatchTask(Pair pair, int code) {
        this.code = code;
        this.pair = pair;
    }

    @Override
    public final void run() {
        switch (this.code) {
            case 0:
                SessionEventHandler.handlePair(this.pair);
                return;
            default:
                SessionUpdateHandler.handlePair(this.pair);
                return;
        }
    }
}
