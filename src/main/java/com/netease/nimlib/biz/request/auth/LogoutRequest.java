/*
 * The IM logout (service 2, command 3), no body. The server's kick-out push is service 2,
 * command 5, with the reason at tag 1.
 */
package com.netease.nimlib.biz.request.auth;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class LogoutRequest extends BaseRequest {

    public static final byte COMMAND_ID = 3;
    public static final byte KICK_OUT_COMMAND_ID = 5;

    @Override
    public byte getServiceId() {
        return LoginRequest.SERVICE_ID;
    }

    @Override
    public byte getCommandId() {
        return COMMAND_ID;
    }

    @Override
    public PushPacket packRequest() {
        return null;
    }
}
