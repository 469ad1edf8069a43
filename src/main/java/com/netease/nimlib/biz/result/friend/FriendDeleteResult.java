/*
 * Deletes a friend (service 12, command 2): tag 1 the account, tag 2 1 when the alias goes too.
 */
package com.netease.nimlib.biz.result.friend;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

/**
 * Keeps the account and the alias flag exactly as given; nothing is checked or changed before
 * packing.
 */
public class FriendDeleteResult extends BaseRequest {

    private final String account;
    private final boolean deleteAlias;

    public FriendDeleteResult(String account, boolean deleteAlias) {
        this.account = account;
        this.deleteAlias = deleteAlias;
    }

    @Override
    public byte getServiceId() {
        return 12;
    }

    @Override
    public byte getCommandId() {
        return 2;
    }

    @Override
    public PushPacket packRequest() {
        // The flag goes out as an int, not a boolean: true packs tag 2 as 1, false as 0, so tag 2
        // is always present in the body.
        return new PushPacket().put(1, account).put(2, deleteAlias ? 1 : 0);
    }

    public String getAccount() {
        return account;
    }

    public boolean getDeleteAlias() {
        return deleteAlias;
    }
}
