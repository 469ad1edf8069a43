/*
 * Keeps pending forced refresh tasks in one concurrent map owned by the singleton, keyed by the
 * owner's hashCode and the type, so hash 42 with FCS gives "42/FCS"; queryTask reads that key and
 * markTaskCompleted drops it.
 */
package com.netease.nimlib.biz;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The forced refresh tasks still to run, per owner and type, until marked completed.
 */
public final class ForceRefreshTaskManager {

    private static final ForceRefreshTaskManager INSTANCE = new ForceRefreshTaskManager();

    private final Map<String, RefreshTask> tasks = new ConcurrentHashMap<>();

    private ForceRefreshTaskManager() {
    }

    public static ForceRefreshTaskManager getInstance() {
        return INSTANCE;
    }

    private static String key(TaskOwner owner, ForceRefreshType type) {
        return owner.hashCode() + "/" + type;
    }

    public RefreshTask queryTask(TaskOwner owner, ForceRefreshType type) {
        return tasks.get(key(owner, type));
    }

    /**
     * Tries every type's key but removes only where the stored value is this same task object
     * (RefreshTask keeps Object equality), so a different task stored there stays.
     */
    public void markTaskCompleted(TaskOwner owner, RefreshTask task) {
        for (ForceRefreshType type : ForceRefreshType.values()) {
            tasks.remove(key(owner, type), task);
        }
    }
}
