/*
 * Asks QChat's server for a download token for a URL (1 the URL); answered by a TokenEvent.
 */
package com.netease.nimlib.biz.request.nos;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.qchat.link.QChatLinkHelper;

public class UrlRequest extends BaseRequest {

    private final String url;

    public UrlRequest(String url) {
        this.url = url;
    }

    @Override
    public byte getServiceId() {
        return QChatLinkHelper.SERVICE_ID;
    }

    @Override
    public byte getCommandId() {
        return QChatLinkHelper.CMD_URL_TOKEN;
    }

    @Override
    public PushPacket packRequest() {
        return new PushPacket().put(1, url);
    }
}
