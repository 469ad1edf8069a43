/*
 * Asks QChat's server where to upload a file (1 the file's extension): the answer gives the
 * bucket (1), the object (2) and the upload token (3).
 */
package com.netease.nimlib.biz.request.nos;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.qchat.link.QChatLinkHelper;

public class NosTokenRequest extends BaseRequest {

    private final String extension;

    public NosTokenRequest(String extension) {
        this.extension = extension;
    }

    @Override
    public byte getServiceId() {
        return QChatLinkHelper.SERVICE_ID;
    }

    @Override
    public byte getCommandId() {
        return QChatLinkHelper.CMD_NOS_TOKEN;
    }

    @Override
    public PushPacket packRequest() {
        return new PushPacket().put(1, extension == null ? "" : extension);
    }
}
