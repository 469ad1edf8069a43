/*
 * Updates this account's relation fields (service 3, command 10): the tagged body holds the fields (tag 1 the account).
 */
package com.netease.nimlib.biz.request.user;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class UserTimeTagRequest extends BaseRequest {

    private final PushPacket fields;

    public UserTimeTagRequest(PushPacket fields) {
        this.fields = fields;
    }

    @Override
    public byte getServiceId() {
        return 3;
    }

    @Override
    public byte getCommandId() {
        return 10;
    }

    @Override
    public PushPacket packRequest() {
        return fields;
    }

    public PushPacket getFields() {
        return fields;
    }
}
