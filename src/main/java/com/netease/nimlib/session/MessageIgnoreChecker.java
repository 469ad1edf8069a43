/*
 * Reads a message's extension JSON, and the download URLs of its attachment: the thumbnail's URL
 * (the file's URL asking for a thumbnail of the configured size) and whether a URL needs a
 * download token first (it says so with the query parameter needToken=1).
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
import com.netease.nimlib.v2.message.common.MessageBase;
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

    /** The client ids of the messages handled: pushed and kept, or sent by this client. */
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
     * before, or already kept. The ignored stay here until removeIgnored.
     */
    public static Result check(List<IMMessageImpl> messages, Set<String> ids) {
        Set<String> known = new HashSet<>();
        for (String id : ids) {
            if (handledIds.contains(id) || MsgDBHelper.queryMessageByUuid(id) != null) {
                known.add(id);
            }
        }
        Result result = new Result();
        for (IMMessageImpl message : messages) {
            if (known.contains(message.getUuid())) {
                result.ignored.add(message);
                ignoredIds.add(message.getUuid());
            } else {
                result.messages.add(message);
            }
        }
        return result;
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
     * The session as a sent message, its send ended with the status, makes it (at the server's time
     * when given).
     */
    public static SessionInfo buildSessionInfo(MessageBase message, MsgStatusEnum status, long time) {
        IMMessageImpl stored = message instanceof MessageConvertResult
                ? ((MessageConvertResult) message).getMessage()
                : message instanceof IMMessageImpl ? (IMMessageImpl) message : null;
        SessionInfo session = new SessionInfo();
        session.setContactId(message.getSessionId());
        session.setSessionType(message.getConversationTypeV1());
        session.setRecentMessageId(message.getMessageClientId());
        session.setMsgStatus(status);
        session.setTime(time > 0 || stored == null ? time : stored.getTime());
        if (stored != null) {
            session.setFromAccount(stored.getFromAccount());
            session.setContent(stored.getContent());
            session.setTypeOfMsg(stored.getMsgType().getValue());
            session.setAttachStr(stored.getAttachStr());
        }
        return session;
    }

    /**
     * A message this client sent that the server took: its push back is ignored.
     */
    public static void checkIgnored(MessageBase message, int code) {
        if (code == 200 && message.getMessageClientId() != null) {
            handledIds.add(message.getMessageClientId());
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
