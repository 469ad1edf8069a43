package com.netease.nimlib.biz.c.j;

import com.netease.nimlib.sdk.msg.model.MsgDeleteSelfOption;

/**
 * Maps each delete-self option handed to it (CallbackDispatcher kind 17); an implementation gives
 * the mapping, and e applies it.
 */
public interface d_2 {
    Object map(MsgDeleteSelfOption option);

    static Object e(d_2 owner, MsgDeleteSelfOption option) {
        return owner.map(option);
    }
}
