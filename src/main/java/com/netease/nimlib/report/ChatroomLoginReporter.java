/*
 * Keeps one login start time per room id in a concurrent map. The two begin methods set or reset
 * that time, endLogin takes it out again to work out the cost, and the step methods in between
 * only write log lines.
 */
package com.netease.nimlib.report;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.report.event.LinkEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records the steps of a chat-room login per room (get link, connect, enter) and writes each
 * finished login to the log with its duration.
 */
public class ChatroomLoginReporter {

    private static final String TAG = "ChatroomLoginReporter";
    private static final ChatroomLoginReporter INSTANCE = new ChatroomLoginReporter();

    /**
     * Room id to start time in ms; a second begin for the same room overwrites the first, so the
     * cost is counted from the latest begin.
     */
    private final Map<String, Long> loginStarts = new ConcurrentHashMap<>();

    public static ChatroomLoginReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a login record for roomId; the returned key tags the links of this login.
     */
    public String beginLogin(String roomId, String accountId, boolean userRequest) {
        long now = System.currentTimeMillis();
        loginStarts.put(roomId, now);
        Logger2.debug(TAG, "beginLogin " + roomId + " " + accountId + " " + userRequest);
        // The key is the room id joined with the start time, e.g. room "r1" started at 5000 gives
        // "r1-5000".
        return roomId + "-" + now;
    }

    /**
     * Works like beginLogin without the account or the user-request flag, and restarts the room's
     * clock the same way.
     */
    public String beginRelogin(String roomId) {
        long now = System.currentTimeMillis();
        loginStarts.put(roomId, now);
        Logger2.debug(TAG, "beginRelogin " + roomId);
        return roomId + "-" + now;
    }

    public void beginGetLink(String roomId) {
        Logger2.debug(TAG, "beginGetLink " + roomId);
    }

    public void endGetLink(String roomId, int code, LinkEvent.Trigger trigger, String reason) {
        Logger2.debug(TAG, "endGetLink " + roomId + " " + code + " " + trigger + " " + reason);
    }

    public void beginConnect(String roomId, String link) {
        Logger2.debug(TAG, "beginConnect " + roomId + " " + link);
    }

    public void beginEnterRequest(String roomId) {
        Logger2.debug(TAG, "beginEnterRequest " + roomId);
    }

    public void reportLink(String roomId, int code, LinkAddress link, String description, boolean finished) {
        Logger2.debug(TAG, "link " + roomId + " " + code + " " + LinkAddress.toLogString(link) + " " + description + " " + finished);
    }

    public void endLogin(String roomId, int code) {
        // remove, not get, so a finished login leaves no entry behind; start is null if no begin
        // came first or endLogin runs twice, and then no cost is logged.
        Long start = loginStarts.remove(roomId);
        // E.g. start 5000 and now 5250 log " cost=250".
        Logger2.debug(TAG, "endLogin " + roomId + " " + code + (start == null ? "" : " cost=" + (System.currentTimeMillis() - start)));
    }
}
