package com.netease.nimlib.superteam.c;

import com.netease.nimlib.push.packet.marshal.Property;

/**
 * Maps each super-team record of a list (CallbackDispatcher kind 28, through superteam.a.a_2.d);
 * an implementation gives the mapping.
 */
public interface a_2 {
    Object map(Property record);
}
