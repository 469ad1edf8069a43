/*
 * Keeps pending remote clear tasks in one concurrent map on the singleton, keyed by package name
 * and type, such as "pkg/HIGH_AVAILABLE"; queryTask reads that key.
 */
package com.netease.nimlib.biz;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The pending remote clear tasks, per package and type, until their clear is done.
 */
public final class RemoteClearTaskManager {

    private static final RemoteClearTaskManager INSTANCE = new RemoteClearTaskManager();

    private final Map<String, RemoteClearTask> tasks = new ConcurrentHashMap<>();

    private RemoteClearTaskManager() {
    }

    public static RemoteClearTaskManager getInstance() {
        return INSTANCE;
    }

    public RemoteClearTask queryTask(String packageName, RemoteClearTaskType type) {
        return tasks.get(packageName + "/" + type);
    }

    /**
     * The key comes from the task's own type, and the entry is removed only while it still holds
     * this same task.
     */
    public void removeTask(String packageName, RemoteClearTask task) {
        tasks.remove(packageName + "/" + task.getType(), task);
    }
}
