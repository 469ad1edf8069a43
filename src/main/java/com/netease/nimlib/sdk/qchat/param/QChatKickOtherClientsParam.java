/*
 * The devices of the account's other clients to kick off.
 */
package com.netease.nimlib.sdk.qchat.param;

import java.util.List;

public class QChatKickOtherClientsParam {

    private final List<String> deviceIds;

    public QChatKickOtherClientsParam(List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }
}
