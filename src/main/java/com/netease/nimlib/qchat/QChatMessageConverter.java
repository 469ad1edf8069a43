/*
 * A received QChat message as the receive report lists it: uuid, server, channel, sender, type
 * and time.
 */
package com.netease.nimlib.qchat;

import com.netease.nimlib.argcheck.JsonHelper;
import com.netease.nimlib.qchat.model.QChatMessageImpl;

import org.json.JSONObject;

public final class QChatMessageConverter {

    private QChatMessageConverter() {
    }

    public static JSONObject convert(QChatMessageImpl message) {
        JSONObject item = new JSONObject();
        JsonHelper.put(item, "uuid", message.getUuid());
        JsonHelper.put(item, "serverId", message.getServerId());
        JsonHelper.put(item, "channelId", message.getChannelId());
        JsonHelper.put(item, "from", message.getFromAccount());
        JsonHelper.put(item, "type", message.getMsgType().getValue());
        JsonHelper.put(item, "time", message.getTime());
        return item;
    }
}
