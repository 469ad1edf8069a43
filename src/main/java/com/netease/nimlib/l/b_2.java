package com.netease.nimlib.l;

import com.netease.nimlib.sdk.msg.model.SessionAckInfo;

/**
 * Maps each session ack handed to it (CallbackDispatcher kind 23); an implementation gives the
 * mapping, and c applies it.
 */
public interface b_2 {
    Object map(SessionAckInfo info);

    static Object c(b_2 owner, SessionAckInfo info) {
        return owner.map(info);
    }
}
