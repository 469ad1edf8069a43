/*
 * Updates a message's pin (service 23, command 16): the message's key (tag 1 the session type, 2 the sender, 3 the receiver, 4 the time, 5 the server id, 6 the uuid), tag 7 the extension.
 */
package com.netease.nimlib.biz.request.ext;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.msg.model.MessageKey;

public class UpdateMsgPinRequest extends BaseRequest {

    private final MessageKey messageKey;
    private final String ext;

    public UpdateMsgPinRequest(MessageKey messageKey, String ext) {
        this.messageKey = messageKey;
        this.ext = ext;
    }

    @Override
    public byte getServiceId() {
        return 23;
    }

    @Override
    public byte getCommandId() {
        return 16;
    }

    @Override
    public PushPacket packRequest() {
        return new PushPacket().put(1, messageKey.getSessionType().getValue()).put(2, messageKey.getFromAccount())
                .put(3, messageKey.getToAccount()).put(4, messageKey.getTime()).put(5, messageKey.getServerId())
                .put(6, messageKey.getUuid()).put(7, ext);
    }

    public MessageKey getMessageKey() {
        return messageKey;
    }

    public String getExt() {
        return ext;
    }
}
