/*
 * Adds a friend (service 12, command 1): tag 1 the account, tag 2 the verify type (1 add directly, 2 apply, 3 pass an application, 4 reject one), tag 3 the postscript.
 */
package com.netease.nimlib.biz.result.friend;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class FriendAddResult extends BaseRequest {

    private final String account;
    private final int verifyType;
    private final String message;
    private final boolean v2Request;

    public FriendAddResult(String account, int verifyType, String message, boolean v2Request) {
        this.account = account;
        this.verifyType = verifyType;
        this.message = message;
        this.v2Request = v2Request;
    }

    @Override
    public byte getServiceId() {
        return 12;
    }

    @Override
    public byte getCommandId() {
        return 1;
    }

    @Override
    public PushPacket packRequest() {
        return new PushPacket().put(1, account).put(2, verifyType).put(3, message);
    }

    public String getAccount() {
        return account;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public String getMessage() {
        return message;
    }

    /**
     * True when a V2 call made it; then the friend application's system message follows its end.
     */
    public boolean isV2Request() {
        return v2Request;
    }
}
