/*
 * QChat's login: its body is the login info (QChatLinkHelper.buildLoginInfo).
 */
package com.netease.nimlib.qchat.protocol.request;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.qchat.link.QChatLinkHelper;

public class QChatLoginRequest extends BaseRequest {

    private final PushPacket loginInfo;

    /**
     * The packet is kept by reference, not copied, so any change made to it before packing shows
     * up in the body.
     */
    public QChatLoginRequest(PushPacket loginInfo) {
        this.loginInfo = loginInfo;
    }

    @Override
    public byte getServiceId() {
        return QChatLinkHelper.SERVICE_ID;
    }

    @Override
    public byte getCommandId() {
        return QChatLinkHelper.CMD_LOGIN;
    }

    @Override
    public PushPacket packRequest() {
        // Returns that same packet as the body, unchanged.
        return loginInfo;
    }
}
