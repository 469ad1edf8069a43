/*
 * The answer to kicking other clients: the device ids the server kicked off.
 */
package com.netease.nimlib.sdk.qchat.result;

import java.util.List;

public class QChatKickOtherClientsResult {

    private final List<String> clientIds;

    public QChatKickOtherClientsResult(List<String> clientIds) {
        this.clientIds = clientIds;
    }

    public List<String> getClientIds() {
        return clientIds;
    }
}
