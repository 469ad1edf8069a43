package com.netease.nimlib.biz.c.j;

import com.netease.nimlib.biz.e.k.b_2;
import com.netease.nimlib.push.packet.marshal.Property;

/**
 * The step known only from CallbackDispatcher kind 20: each record is mapped by the b_2 that asked
 * for it.
 */
public final class o_2 {
    private o_2() {
    }

    public static Object e(b_2 owner, Property record) {
        return owner.map(record);
    }
}
