/*
 * Updates this account's own profile (service 3, command 20): the tagged body holds the fields
 * to change (tag 1 the account, then the profile's tags, see UserInfo).
 */
package com.netease.nimlib.biz.request.user;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class UpdateUserInfoRequest extends BaseRequest {

    private final PushPacket fields;

    public UpdateUserInfoRequest(PushPacket fields) {
        this.fields = fields;
    }

    @Override
    public byte getServiceId() {
        return 3;
    }

    @Override
    public byte getCommandId() {
        return 20;
    }

    @Override
    public PushPacket packRequest() {
        return fields;
    }

    public PushPacket getFields() {
        return fields;
    }
}
