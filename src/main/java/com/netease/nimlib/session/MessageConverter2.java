/*
 * Reads a message from its tagged body: 0 kind, 1 conversation kind, 2 conversation (the other
 * account in a P2P conversation, the team otherwise), 3 sender, 7 time, 9 text, 10 attachment,
 * 11 client id, 12 server id.
 */
package com.netease.nimlib.session;

import android.text.TextUtils;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.task.EventDispatcher;

import java.util.ArrayList;
import java.util.Collections;

public final class MessageConverter2 {

    private MessageConverter2() {
    }

    public static IMMessageImpl convert(PushPacket packet, boolean roam, String account) {
        return parseMessage(packet, false, roam, account);
    }

    /**
     * The session of the messages (one session's, just kept) as its latest message makes it, the
     * messages from others added to its unread count; the content given when the latest has none.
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
        SessionInfo session = MessageIgnoreChecker.buildSessionInfo(latest, latest.getStatus(), latest.getTime());
        if (session != null) {
            session.setUnreadCount(session.getUnreadCount() + unread);
            if (TextUtils.isEmpty(latest.getContent())) {
                session.setContent(content);
            }
        }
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

    /**
     * What an edit changes beyond the common fields: a new attachment text (tag 10) drops the
     * attachment read from the old one.
     */
    public static void fillSpecialFields(PushPacket packet, IMMessageImpl message) {
        if (packet.has(10)) {
            message.setAttachment(null);
        }
    }

    /**
     * A message pushed to this client: kept (unless deleted here or sent from here), its session
     * updated (one more unread for a message from another account) and both told.
     */
    public static void handleReceivedMessage(PushPacket packet, PacketHeader header, int packetTag, String account, int source) {
        IMMessageImpl message = parseMessage(packet, false, false, account);
        if (message == null || MessageIgnoreChecker.filterMessages(Collections.singletonList(message), false).isEmpty()) {
            return;
        }
        message.setMessageSource(source);
        MsgDBHelper.saveMessages(Collections.singletonList(message));
        SessionInfo session = MessageIgnoreChecker.buildSessionInfo(message, message.getStatus(), message.getTime());
        if (session != null && !TextUtils.equals(message.getFromAccount(), account)) {
            session.setUnreadCount(session.getUnreadCount() + 1);
        }
        EventDispatcher.dispatchSessionInfo(session);
        EventDispatcher.notifyMessagesReceived(Collections.singletonList(message));
    }
}
