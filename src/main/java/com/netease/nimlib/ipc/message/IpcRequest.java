/*
 * A request as it is handed to a link: its header and its packed body.
 */
package com.netease.nimlib.ipc.message;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class IpcRequest {

    private final BaseRequest request;
    private final PushPacket body;

    public IpcRequest(BaseRequest request) {
        this.request = request;
        this.body = request.packRequest();
    }

    public BaseRequest getRequest() {
        return request;
    }

    public PacketHeader getHeader() {
        return request.getHeader();
    }

    public PushPacket getBody() {
        return body;
    }
}
