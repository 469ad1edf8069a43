package com.netease.nimlib.report;

import com.netease.nimlib.argcheck.BoundedQueue;
import com.netease.nimlib.report.model.ReportToken;

import java.util.List;

/**
 * Collects what the SDK reports. Database calls are timed from onDbOperationStart to
 * onDbOperationEnd; the latest ended ones are kept for the next report.
 */
public final class ReportManager {

    private static final int MAX_DB_OPERATIONS = 100;

    private static final ReportManager INSTANCE = new ReportManager();

    private final BoundedQueue<ReportToken> dbOperations = new BoundedQueue<>(MAX_DB_OPERATIONS);

    private final BoundedQueue<org.json.JSONObject> events = new BoundedQueue<>(MAX_DB_OPERATIONS);

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps an event a component reports (as its JSON) for the next report.
     */
    public void report(org.json.JSONObject event) {
        if (event == null) {
            return;
        }
        synchronized (events) {
            events.add(event);
        }
    }

    /**
     * An event posted to be kept: its name and its detail, as an "event" with a "detail".
     */
    public static void handleEvent(ReportManager manager, String name, String detail) {
        org.json.JSONObject event = new org.json.JSONObject();
        try {
            event.put("event", name).put("detail", detail);
        } catch (org.json.JSONException e) {
            return;
        }
        manager.report(event);
    }

    /**
     * A link posted to be kept: its address and protocol, as a "link" event.
     */
    public static void handleLink(ReportManager manager, String address, com.netease.nimlib.push.net.lbs.LinkAddress.LinkProtocol protocol) {
        org.json.JSONObject event = new org.json.JSONObject();
        try {
            event.put("event", "link").put("address", address).put("protocol", String.valueOf(protocol));
        } catch (org.json.JSONException e) {
            return;
        }
        manager.report(event);
    }

    /**
     * A message's send answered: kept as a "msg_send" event with its client id and its session.
     */
    public void reportMessage(com.netease.nimlib.v2.message.common.MessageBase message) {
        report(messageEvent("msg_send", message, null));
    }

    /**
     * The result code of a message's send, kept as a "msg_send_result" event.
     */
    public void reportResult(com.netease.nimlib.v2.message.common.MessageBase message, int code) {
        report(messageEvent("msg_send_result", message, code));
    }

    private static org.json.JSONObject messageEvent(String type, com.netease.nimlib.v2.message.common.MessageBase message, Integer code) {
        org.json.JSONObject event = new org.json.JSONObject();
        try {
            event.put("type", type).put("uuid", message.getMessageClientId()).put("session", message.getSessionId())
                    .putOpt("code", code);
        } catch (org.json.JSONException e) {
            return null;
        }
        return event;
    }

    public List<org.json.JSONObject> getEvents() {
        synchronized (events) {
            return events.toList();
        }
    }

    /**
     * A chat room's address attempts since its last request: the links offered, then one result;
     * the result is kept as an event ("chatroom_link") with those links.
     */
    private final java.util.Map<String, org.json.JSONArray> roomLinks = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * A message received, kept as a "msg_receive" event: with the packet's sequence number and
     * source, and how long handling took so far (from the elapsed time it started at).
     */
    public void reportMessage(com.netease.nimlib.session.IMMessageImpl message, long seqNo, int source, long handleStart, String account) {
        report(receiveEvent("msg_receive", message, seqNo, source, handleStart, account));
    }

    /**
     * Messages received and ignored (handled before), each a "msg_ignore" event.
     */
    public void reportAll(List<com.netease.nimlib.session.IMMessageImpl> messages, long seqNo, int source, long handleStart) {
        for (com.netease.nimlib.session.IMMessageImpl message : messages) {
            report(receiveEvent("msg_ignore", message, seqNo, source, handleStart, null));
        }
    }

    private static org.json.JSONObject receiveEvent(String type, com.netease.nimlib.session.IMMessageImpl message, long seqNo, int source, long handleStart, String account) {
        org.json.JSONObject event = messageEvent(type, message, null);
        try {
            event.put("seq", seqNo).put("source", source).put("cost", android.os.SystemClock.elapsedRealtime() - handleStart)
                    .putOpt("account", account);
        } catch (org.json.JSONException ignored) {
            // keys and plain values always go in
        }
        return event;
    }

    public void recordLinks(String roomId, List<com.netease.nimlib.push.net.lbs.LinkAddress> links) {
        org.json.JSONArray array = new org.json.JSONArray();
        if (links != null) {
            for (com.netease.nimlib.push.net.lbs.LinkAddress link : links) {
                array.put(String.valueOf(link));
            }
        }
        roomLinks.put(roomId, array);
    }

    public void recordResult(String roomId, int code, com.netease.nimlib.report.constant.ReportConstants.CallerSource source, String detail) {
        org.json.JSONObject event = new org.json.JSONObject();
        try {
            event.put("event", "chatroom_link").put("room_id", roomId).put("code", code)
                    .put("source", String.valueOf(source)).put("detail", detail);
            org.json.JSONArray links = roomLinks.get(roomId);
            if (links != null) {
                event.put("links", links);
            }
        } catch (org.json.JSONException ignored) {
            // the keys are never null
        }
        report(event);
    }

    public void clearRoomState(String roomId) {
        roomLinks.remove(roomId);
    }

    /**
     * QChat logged out: the state of its link, in the log.
     */
    public void onQChatLogout(String linkInfo) {
        com.netease.nimlib.log.file.core.Logger2.info("ReportManager", "qchat logout, " + linkInfo);
    }

    public ReportToken onDbOperationStart(String dbName) {
        return new ReportToken(dbName, System.nanoTime());
    }

    public void onDbOperationEnd(ReportToken token, boolean isEncrypted) {
        if (token == null) {
            return;
        }
        token.end((System.nanoTime() - token.getStartNanos()) / 1_000_000L, isEncrypted);
        synchronized (dbOperations) {
            dbOperations.add(token);
        }
    }

    /**
     * The latest ended database calls, oldest first.
     */
    public List<ReportToken> getDbOperations() {
        synchronized (dbOperations) {
            return dbOperations.toList();
        }
    }
}
