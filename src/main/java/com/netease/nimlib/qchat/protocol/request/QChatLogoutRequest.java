/*
 * QChat's logout; no body.
 */
package com.netease.nimlib.qchat.protocol.request;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.qchat.link.QChatLinkHelper;

public class QChatLogoutRequest extends BaseRequest {

    @Override
    public byte getServiceId() {
        return QChatLinkHelper.SERVICE_ID;
    }

    @Override
    public byte getCommandId() {
        return QChatLinkHelper.CMD_LOGOUT;
    }

    @Override
    public PushPacket packRequest() {
        // null stands for the empty body; the request is known only by its service and command
        // ids.
        return null;
    }
}
