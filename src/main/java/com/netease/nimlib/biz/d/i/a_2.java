package com.netease.nimlib.biz.d.i;

import com.netease.nimlib.sdk.msg.model.SessionAckInfo;

/**
 * Maps each session ack handed to it; an implementation gives the mapping, and d applies it.
 */
public interface a_2 {
    Object a(SessionAckInfo info);

    static Object d(a_2 owner, SessionAckInfo info) {
        return owner.a(info);
    }
}
