/*
 * Builds the chat-room enter command by merging two property packets from the caller into one
 * body. Its service id 36 is also used by the other chat-room requests.
 */
package com.netease.nimlib.chatroom.request;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

/**
 * Enters a chat room on its link ("36-2"): the login property, then the extra property.
 */
public class ChatroomEnterRequest extends BaseRequest {

    public static final byte SERVICE_ID = 36;
    public static final byte COMMAND_ID = 2;

    private final PushPacket loginProperty;
    private final PushPacket extraProperty;

    public ChatroomEnterRequest(PushPacket loginProperty, PushPacket extraProperty) {
        this.loginProperty = loginProperty;
        this.extraProperty = extraProperty;
    }

    @Override
    public byte getServiceId() {
        return SERVICE_ID;
    }

    @Override
    public byte getCommandId() {
        return COMMAND_ID;
    }

    @Override
    public PushPacket packRequest() {
        PushPacket body = new PushPacket();
        // A null property is skipped, so if both are null the body goes out empty.
        if (loginProperty != null) {
            body.putAll(loginProperty);
        }
        if (extraProperty != null) {
            body.putAll(extraProperty);
        }
        return body;
    }
}
