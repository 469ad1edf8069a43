/*
 * One message of an export file as one JSON line. A P2P message's conversation is named from the
 * owner's side (the other account), so the line holds sender and receiver, and the owner's account
 * turns them back into the conversation on import.
 */
package com.netease.nimlib.migration;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.session.IMMessageImpl;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageSerializer {

    private MessageSerializer() {
    }

    /** Empty when the message can't be written. */
    public static String serialize(IMMessage message, String account) {
        try {
            boolean p2p = message.getSessionType() == SessionTypeEnum.P2P;
            String to = p2p && !message.getSessionId().equals(message.getFromAccount()) ? message.getSessionId()
                    : (p2p ? account : message.getSessionId());
            return new JSONObject()
                    .put("uuid", message.getUuid())
                    .put("server_id", message.getServerId())
                    .put("session_type", message.getSessionType().getValue())
                    .put("from", message.getFromAccount())
                    .put("to", to)
                    .put("msg_type", message.getMsgType().getValue())
                    .put("content", message.getContent())
                    .put("attach", message.getAttachStr())
                    .put("time", message.getTime())
                    .put("status", message.getStatus().getValue())
                    .toString();
        } catch (JSONException | RuntimeException e) {
            return "";
        }
    }

    /** Null for a line that is no message. */
    public static IMMessageImpl deserialize(String line, String account) {
        try {
            JSONObject json = new JSONObject(line);
            String uuid = json.getString("uuid");
            SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(json.getInt("session_type"));
            String from = json.getString("from");
            String to = json.getString("to");
            IMMessageImpl message = new IMMessageImpl();
            message.setUuid(uuid);
            message.setServerId(json.optLong("server_id"));
            message.setSessionType(sessionType);
            message.setFromAccount(from);
            message.setSessionId(sessionType == SessionTypeEnum.P2P && !from.equals(account) ? from : to);
            message.setMsgType(MsgTypeEnum.typeOfValue(json.getInt("msg_type")));
            message.setContent(json.isNull("content") ? null : json.getString("content"));
            message.setAttachStr(json.isNull("attach") ? null : json.optString("attach", null));
            message.setTime(json.getLong("time"));
            message.setStatus(MsgStatusEnum.statusOfValue(json.getInt("status")));
            return message;
        } catch (JSONException e) {
            return null;
        }
    }
}
