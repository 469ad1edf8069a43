/*
 * Sets this account's user config (service 3, command 15): tag 1 the config.
 */
package com.netease.nimlib.biz.request.user;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class UserSetRequest extends BaseRequest {

    /**
     * Fixed at construction; the config string is sent as given, with no check or encoding here.
     */
    private final String config;

    public UserSetRequest(String config) {
        this.config = config;
    }

    @Override
    public byte getServiceId() {
        return 3;
    }

    @Override
    public byte getCommandId() {
        return 15;
    }

    @Override
    public PushPacket packRequest() {
        // A new packet with config alone under tag 1 is built on every call.
        return new PushPacket().put(1, config);
    }

    public String getConfig() {
        return config;
    }
}
