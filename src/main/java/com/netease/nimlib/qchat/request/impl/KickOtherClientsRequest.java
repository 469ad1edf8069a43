/*
 * Kicks the account's other clients off: 1 the JSON array of their device ids.
 */
package com.netease.nimlib.qchat.request.impl;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.qchat.link.QChatLinkHelper;

import org.json.JSONArray;

import java.util.List;

public class KickOtherClientsRequest extends BaseRequest {

    /**
     * The list is kept by reference and only read when packing.
     */
    private final List<String> deviceIds;

    public KickOtherClientsRequest(List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    @Override
    public byte getServiceId() {
        return QChatLinkHelper.SERVICE_ID;
    }

    @Override
    public byte getCommandId() {
        return QChatLinkHelper.CMD_KICK_OTHER_CLIENTS;
    }

    @Override
    public PushPacket packRequest() {
        // The ids go into tag 1 as one JSON array string, e.g. ids a and b give ["a","b"].
        return new PushPacket().put(1, new JSONArray(deviceIds).toString());
    }
}
