package com.netease.nimlib.biz.c.j;

import com.netease.nimlib.push.packet.marshal.Property;

/**
 * Maps each record handed to it (CallbackDispatcher kind 19); an implementation gives the
 * mapping, and d applies it.
 */
public interface m_2 {
    Object map(Property record);

    static Object d(m_2 owner, Property record) {
        return owner.map(record);
    }
}
