/*
 * Deletes a friend through the user service (service 3, command 5): tag 1 the account, tag 2 the options.
 */
package com.netease.nimlib.biz.request.user;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class UserRelationRequest extends BaseRequest {

    /**
     * Set once in the constructor and never changed, so every call to packRequest packs the same
     * two values.
     */
    private final String account;
    private final String options;

    public UserRelationRequest(String account, String options) {
        this.account = account;
        this.options = options;
    }

    @Override
    public byte getServiceId() {
        return 3;
    }

    @Override
    public byte getCommandId() {
        return 5;
    }

    @Override
    public PushPacket packRequest() {
        // Each call builds a new packet with account under tag 1 and then options under tag 2,
        // chaining put on the packet it returns.
        return new PushPacket().put(1, account).put(2, options);
    }

    public String getAccount() {
        return account;
    }

    public String getOptions() {
        return options;
    }
}
