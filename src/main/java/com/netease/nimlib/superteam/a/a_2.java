package com.netease.nimlib.superteam.a;

import com.netease.nimlib.push.packet.marshal.Property;

/**
 * The step known only from CallbackDispatcher kind 28: each super-team record is mapped by the
 * superteam.c.a_2 that asked for it.
 */
public final class a_2 {
    private a_2() {
    }

    public static Object d(com.netease.nimlib.superteam.c.a_2 owner, Property record) {
        return owner.map(record);
    }
}
