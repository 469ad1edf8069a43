package com.netease.nimlib.abtest;

import com.netease.nimlib.abtest.b.a_2;

/**
 * The A/B test step known only from CallbackDispatcher kind 16: each element of a list is mapped
 * by the model that asked for it.
 */
public final class c_2 {
    private c_2() {
    }

    public static Object s(a_2 owner, com.netease.nimlib.abtest.b.c_2 item) {
        return owner.map(item);
    }
}
