/*
 * Adds a friend through the user service (service 3, command 3): tag 1 the account, tag 2 the extension.
 */
package com.netease.nimlib.biz.request.user;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

/**
 * Sends an account and an extra string under service 3, command 3, at tags 1 and 2. Unlike
 * LoginRequest's optional tag 5, the extra is put with no null check. Both values are kept and
 * read back through the getters.
 */
public class UserInfoRequest extends BaseRequest {

    private final String account;
    private final String extra;

    public UserInfoRequest(String account, String extra) {
        this.account = account;
        this.extra = extra;
    }

    @Override
    public byte getServiceId() {
        return 3;
    }

    @Override
    public byte getCommandId() {
        return 3;
    }

    @Override
    public PushPacket packRequest() {
        return new PushPacket().put(1, account).put(2, extra);
    }

    public String getAccount() {
        return account;
    }

    public String getExtra() {
        return extra;
    }
}
