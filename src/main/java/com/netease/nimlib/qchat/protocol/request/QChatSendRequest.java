/*
 * Sends a QChat message: the message's packet (QChatMessageImpl.toPacket).
 */
package com.netease.nimlib.qchat.protocol.request;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.qchat.link.QChatLinkHelper;
import com.netease.nimlib.qchat.model.QChatMessageImpl;
import com.netease.nimlib.sdk.qchat.model.QChatMessage;

public class QChatSendRequest extends BaseRequest {

    /**
     * Held as the interface type, but packRequest needs the implementation behind it.
     */
    private final QChatMessage message;

    public QChatSendRequest(QChatMessage message) {
        this.message = message;
    }

    @Override
    public byte getServiceId() {
        return QChatLinkHelper.SERVICE_ID;
    }

    @Override
    public byte getCommandId() {
        return QChatLinkHelper.CMD_SEND_MESSAGE;
    }

    @Override
    public PushPacket packRequest() {
        // The cast needs a QChatMessageImpl; any other QChatMessage throws ClassCastException
        // here. The body is built when packing, so it shows the message's fields as they are at
        // that moment.
        return ((QChatMessageImpl) message).toPacket();
    }
}
