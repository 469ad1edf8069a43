/*
 * The attachment transfers under way, by message uuid: the upload task of each (so it can be
 * cancelled) and which messages are transferring. And the AI stream messages being received, by
 * message client id: the message, its content so far, its chunks, its state and when it started.
 */
package com.netease.nimlib.session;

import android.os.SystemClock;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class StreamCache {

    private static final StreamCache INSTANCE = new StreamCache();

    private final Map<String, Object> tasks = new ConcurrentHashMap<>();
    private final Set<String> transferring = ConcurrentHashMap.newKeySet();
    private final Map<String, IMMessageImpl> streamMessages = new ConcurrentHashMap<>();
    private final Map<String, String> streamContents = new ConcurrentHashMap<>();
    private final Map<String, Object> streamChunks = new ConcurrentHashMap<>();
    private final Map<String, Object> streamStates = new ConcurrentHashMap<>();
    private final Map<String, Long> streamStarts = new ConcurrentHashMap<>();

    private StreamCache() {
    }

    public static StreamCache getInstance() {
        return INSTANCE;
    }

    public void putTask(String uuid, Object task) {
        if (uuid != null && task != null) {
            tasks.put(uuid, task);
        }
    }

    public Object getTask(String uuid) {
        return uuid == null ? null : tasks.get(uuid);
    }

    public void removeCache(String uuid) {
        if (uuid != null) {
            tasks.remove(uuid);
        }
    }

    public void startTransfer(String uuid) {
        if (uuid != null) {
            transferring.add(uuid);
        }
    }

    public void stopTransfer(String uuid) {
        if (uuid != null) {
            transferring.remove(uuid);
        }
    }

    public void removeTransfer(String uuid) {
        stopTransfer(uuid);
    }

    /**
     * The message as read from the store, for handing out; the cache holds transfer state only,
     * so the stored message itself is it (null stays null).
     */
    public IMMessageImpl wrapMessage(IMMessageImpl message) {
        return message;
    }

    /**
     * When the stream started (elapsed realtime); now when none is kept.
     */
    public long getStartTime(String uuid) {
        Long start = uuid == null ? null : streamStarts.get(uuid);
        return start != null ? start : SystemClock.elapsedRealtime();
    }

    public void removeMessage(String uuid) {
        if (uuid != null) {
            streamMessages.remove(uuid);
            streamStarts.remove(uuid);
        }
    }

    public void removeContent(String uuid) {
        if (uuid != null) {
            streamContents.remove(uuid);
        }
    }

    public void removeChunks(String uuid) {
        if (uuid != null) {
            streamChunks.remove(uuid);
        }
    }

    public void removeState(String uuid) {
        if (uuid != null) {
            streamStates.remove(uuid);
        }
    }

    /**
     * Drops the stream parts whose message is no longer kept.
     */
    public void trim() {
        streamContents.keySet().retainAll(streamMessages.keySet());
        streamChunks.keySet().retainAll(streamMessages.keySet());
        streamStates.keySet().retainAll(streamMessages.keySet());
        streamStarts.keySet().retainAll(streamMessages.keySet());
    }

    public boolean isTransferring(String uuid) {
        return uuid != null && transferring.contains(uuid);
    }
}
