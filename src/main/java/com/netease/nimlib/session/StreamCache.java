/*
 * The attachment transfers under way, by message uuid: the upload task of each (so it can be
 * cancelled) and which messages are transferring.
 */
package com.netease.nimlib.session;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class StreamCache {

    private static final StreamCache INSTANCE = new StreamCache();

    private final Map<String, Object> tasks = new ConcurrentHashMap<>();
    private final Set<String> transferring = ConcurrentHashMap.newKeySet();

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

    public boolean isTransferring(String uuid) {
        return uuid != null && transferring.contains(uuid);
    }
}
