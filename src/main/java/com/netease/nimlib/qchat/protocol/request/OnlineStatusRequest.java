/*
 * Tells the server whether the app went to the background: 1 background (1/0), 2 the status.
 */
package com.netease.nimlib.qchat.protocol.request;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.qchat.link.QChatLinkHelper;

public class OnlineStatusRequest extends BaseRequest {

    private final boolean background;
    private final int status;

    /**
     * Both values are fixed here; packRequest builds a new packet from them each time it is
     * called.
     */
    public OnlineStatusRequest(boolean background, int status) {
        this.background = background;
        this.status = status;
    }

    @Override
    public byte getServiceId() {
        return QChatLinkHelper.SERVICE_ID;
    }

    @Override
    public byte getCommandId() {
        return QChatLinkHelper.CMD_ONLINE_STATUS;
    }

    @Override
    public PushPacket packRequest() {
        // The flag goes out as an int, e.g. background true with status 3 packs as {1: 1, 2: 3}.
        return new PushPacket().put(1, background ? 1 : 0).put(2, status);
    }
}
