package com.netease.nimlib.biz.c.j;

import com.netease.nimlib.push.packet.marshal.Property;

/**
 * Maps each record handed to it (CallbackDispatcher kind 18); an implementation gives the
 * mapping, and d applies it.
 */
public interface l_2 {
    Object map(Property record);

    static Object d(l_2 owner, Property record) {
        return owner.map(record);
    }
}
