package com.netease.nimlib.biz.e.k;

import com.netease.nimlib.push.packet.marshal.Property;

/**
 * Maps each record of a list (CallbackDispatcher kind 20, through biz.c.j.o_2.e); an
 * implementation gives the mapping.
 */
public interface b_2 {
    Object map(Property record);
}
