/*
 * Adds an account to this account's block list or removes it (service 3, command 10, the
 * relation fields): tag 1 the account, tag 2 1 to block, 0 to unblock. The answer (a time tag)
 * applies the fields to the kept relation.
 */
package com.netease.nimlib.biz.request.user;

import com.netease.nimlib.push.packet.pack.PushPacket;

public class BlockListRequest extends UserTimeTagRequest {

    public BlockListRequest(boolean add, String account) {
        super(new PushPacket().put(1, account).put(2, add ? 1 : 0));
    }
}
