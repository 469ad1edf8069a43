package com.netease.nimlib.network;

/**
 * Waits on a network check (CallbackDispatcher kind 24); an implementation takes the result, and b
 * hands it on.
 */
public interface l_2 {
    void onCheckResult(boolean available);

    static void b(l_2 owner, boolean available) {
        owner.onCheckResult(available);
    }
}
