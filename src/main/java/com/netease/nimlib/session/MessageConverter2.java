/*
 * Reads a message from its tagged body: 0 kind, 1 conversation kind, 2 conversation (the other
 * account in a P2P conversation, the team otherwise), 3 sender, 7 time, 9 text, 10 attachment,
 * 11 client id, 12 server id.
 */
package com.netease.nimlib.session;

import android.text.TextUtils;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.v2.utils.V2NIMConversationIdUtil;
import com.netease.nimlib.v2.conversation.cache.ConversationCache;

import java.util.ArrayList;

public final class MessageConverter2 {

    private MessageConverter2() {
    }

    public static IMMessageImpl convert(PushPacket packet, boolean roam, String account) {
        return parseMessage(packet, false, roam, account);
    }

    /**
     * The session of the messages (one session's, just kept) as its latest message makes it: the
     * messages from others unread; the content given when the latest has none. New when its
     * conversation is not kept yet.
     */
    public static SessionInfo buildSession(ArrayList<IMMessageImpl> messages, String content) {
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        IMMessageImpl latest = messages.get(0);
        int unread = 0;
        for (IMMessageImpl message : messages) {
            if (message.getTime() >= latest.getTime()) {
                latest = message;
            }
            if (!TextUtils.equals(message.getFromAccount(), AppConfig.getAccount())) {
                unread++;
            }
        }
        SessionInfo session = new SessionInfo();
        session.setContactId(latest.getSessionId());
        session.setSessionType(latest.getSessionType());
        session.setFromAccount(latest.getFromAccount());
        session.setRecentMessageId(latest.getUuid());
        session.setMsgStatus(latest.getStatus());
        session.setTime(latest.getTime());
        session.setTypeOfMsg(latest.getMsgType().getValue());
        session.setContent(TextUtils.isEmpty(latest.getContent()) ? content : latest.getContent());
        session.setAttachStr(latest.getAttachStr());
        session.setUnreadCount(unread);
        session.setNewCreate(ConversationCache.getInstance().getConversation(V2NIMConversationIdUtil.conversationId(
                latest.getSessionId(), ConversationCache.conversationType(latest.getSessionType()))) == null);
        return session;
    }

    /**
     * Null when the body has no client id. In a P2P conversation the conversation is the other
     * account: the receiver for a message the account sent, the sender otherwise.
     */
    public static IMMessageImpl parseMessage(PushPacket packet, boolean fromHistory, boolean roam, String account) {
        String uuid = packet.getString(11);
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        IMMessageImpl msg = new IMMessageImpl();
        msg.setUuid(uuid);
        msg.setMsgType(MsgTypeEnum.typeOfValue(packet.getInteger(0)));
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(packet.getInteger(1));
        msg.setSessionType(sessionType);
        String to = packet.getString(2);
        String from = packet.getString(3);
        msg.setFromAccount(from);
        msg.setSessionId(sessionType == SessionTypeEnum.P2P && !TextUtils.equals(from, account) ? from : to);
        msg.setTime(packet.getLong(7));
        msg.setContent(packet.getString(9));
        msg.setAttachStr(packet.getString(10));
        msg.setServerId(packet.getLong(12));
        return msg;
    }
}
