package com.netease.nimlib.v2.p.a;

import com.netease.nimlib.push.packet.marshal.Property;

/**
 * Maps each record handed to it (CallbackDispatcher's transform for the kinds without their own
 * branch); an implementation gives the mapping, and d applies it.
 */
public interface y_2 {
    Object map(Property record);

    static Object d(y_2 owner, Property record) {
        return owner.map(record);
    }
}
