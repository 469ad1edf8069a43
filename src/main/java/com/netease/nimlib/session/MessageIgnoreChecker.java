/*
 * Reads a message's extension JSON, and the download URLs of its attachment: the thumbnail's URL
 * (the file's URL asking for a thumbnail of the configured size) and whether a URL needs a
 * download token first (it says so with the query parameter needToken=1). Keeps the sessions the
 * messages sent and edited change (in memory), and the messages this client sent that the server
 * took, so that the server's copy of one is not taken for a new message.
 */
package com.netease.nimlib.session;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.v2.message.common.MessageBase;
import com.netease.nimlib.v2.message.common.MessageConverterV2;
import com.netease.nimlib.v2.message.model.MessageConvertResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class MessageIgnoreChecker {

    private static final Map<String, SessionInfo> sessions = new ConcurrentHashMap<>();

    private static final Set<String> sentIds = ConcurrentHashMap.newKeySet();

    /** The client ids of the messages pushed and handled. */
    private static final Set<String> handledIds = ConcurrentHashMap.newKeySet();
    /** The client ids of the messages ignored and not yet reported. */
    private static final Set<String> ignoredIds = ConcurrentHashMap.newKeySet();

    private MessageIgnoreChecker() {
    }

    public static Set<String> collectIds(List<IMMessageImpl> messages) {
        Set<String> ids = new HashSet<>();
        for (IMMessageImpl message : messages) {
            ids.add(message.getUuid());
        }
        return ids;
    }

    /**
     * Parts the messages (of the client ids given) into the new ones and those to ignore: handled
     * before, already kept, deleted here or sent from here. The ignored stay here until
     * removeIgnored.
     */
    public static Result check(List<IMMessageImpl> messages, Set<String> ids) {
        Set<String> known = new HashSet<>();
        for (String id : ids) {
            if (handledIds.contains(id) || MsgDBHelper.queryMessageByUuid(id) != null) {
                known.add(id);
            }
        }
        List<IMMessageImpl> taken = filterMessages(messages, false);
        Result result = new Result();
        for (IMMessageImpl message : messages) {
            if (known.contains(message.getUuid()) || !taken.contains(message)) {
                result.ignored.add(message);
                ignoredIds.add(message.getUuid());
            } else {
                result.messages.add(message);
            }
        }
        return result;
    }

    /**
     * One received message by the rules of check (handled before, already kept, deleted here or
     * sent from here), without keeping it among the ignored.
     */
    public static boolean shouldIgnore(IMMessage message) {
        String id = message.getUuid();
        return handledIds.contains(id) || MsgDBHelper.queryMessageByUuid(id) != null || MsgDBHelper.hasDeleteTag(id) || sentIds.contains(id);
    }

    public static void markPacketsHandled(List<PushPacket> packets) {
        for (PushPacket packet : packets) {
            if (!TextUtils.isEmpty(packet.getString(11))) {
                handledIds.add(packet.getString(11));
            }
        }
    }

    /**
     * A notification gets its attachment read from its text, when not yet.
     */
    public static void checkMessage(IMMessageImpl message) {
        if (message.getMsgType() == MsgTypeEnum.notification && message.getAttachment() == null) {
            message.setAttachment(NotificationAttachment.parse(message.getAttachStr()));
        }
    }

    public static void removeIgnored(List<IMMessageImpl> ignored) {
        for (IMMessageImpl message : ignored) {
            ignoredIds.remove(message.getUuid());
        }
    }

    /**
     * The messages new to keep, and those ignored.
     */
    public static final class Result {
        public final ArrayList<IMMessageImpl> messages = new ArrayList<>();
        public final ArrayList<IMMessageImpl> ignored = new ArrayList<>();

        public boolean hasNewMessages() {
            return !messages.isEmpty();
        }

        public boolean hasIgnored() {
            return !ignored.isEmpty();
        }
    }

    /**
     * The message's session as the message now makes it, with the status and time given (the
     * message's own time when 0): new when no session was kept for it; its unread count and
     * creation time stay. Null for a message of no known form.
     */
    public static SessionInfo buildSessionInfo(MessageBase message, MsgStatusEnum status, long time) {
        IMMessageImpl msg = message instanceof MessageConvertResult
                ? MessageConverterV2.convertToV1((MessageConvertResult) message)
                : message instanceof IMMessageImpl ? (IMMessageImpl) message : null;
        if (msg == null || TextUtils.isEmpty(msg.getSessionId())) {
            return null;
        }
        long sessionTime = time > 0 ? time : msg.getTime();
        String key = msg.getSessionType().getValue() + "/" + msg.getSessionId();
        SessionInfo kept = sessions.get(key);
        SessionInfo session = new SessionInfo();
        session.setContactId(msg.getSessionId());
        session.setSessionType(msg.getSessionType());
        session.setFromAccount(msg.getFromAccount());
        session.setRecentMessageId(msg.getUuid());
        session.setMsgStatus(status);
        session.setContent(msg.getContent());
        session.setAttachStr(msg.getAttachStr());
        session.setTypeOfMsg(msg.getMsgType().getValue());
        session.setTime(sessionTime);
        session.setUpdateTime(sessionTime);
        session.setUnreadCount(kept != null ? kept.getUnreadCount() : 0);
        session.setCreateTime(kept != null ? kept.getCreateTime() : sessionTime);
        session.setNewCreate(kept == null);
        sessions.put(key, session);
        return session;
    }

    /**
     * The session of an edited message, with the message's status and time.
     */
    public static SessionInfo updateSessionByMessage(IMMessageImpl message) {
        return buildSessionInfo(message, message.getStatus(), message.getTime());
    }

    /**
     * A sent message the server took (code 200) is kept as sent: the server's copy of it is then
     * no new message.
     */
    public static void checkIgnored(MessageBase message, int code) {
        if (code == 200 && message.getMessageClientId() != null) {
            sentIds.add(message.getMessageClientId());
        }
    }

    /**
     * The messages to take in: not those deleted on this client and, unless keepSent, not those
     * this client sent itself.
     */
    public static List<IMMessageImpl> filterMessages(List<IMMessageImpl> messages, boolean keepSent) {
        List<IMMessageImpl> kept = new ArrayList<>(messages.size());
        for (IMMessageImpl message : messages) {
            if (MsgDBHelper.hasDeleteTag(message.getUuid()) || (!keepSent && sentIds.contains(message.getUuid()))) {
                continue;
            }
            kept.add(message);
        }
        return kept;
    }

    /**
     * Null for empty text or text that is no JSON object.
     */
    public static Map<String, Object> jsonToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    public static String resolveUrl(FileAttachment attachment, String url) {
        int size = SdkConfig.getOptions().thumbnailSize;
        String query = "thumbnail=" + (size > 0 ? size + "x" + size : "auto");
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    public static boolean isIgnored(String url) {
        try {
            return "1".equals(Uri.parse(url).getQueryParameter("needToken"));
        } catch (RuntimeException e) {
            return false;
        }
    }
}
