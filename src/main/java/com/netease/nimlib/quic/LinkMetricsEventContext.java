/*
 * Immutable pair of a task id and a background flag. The constructor rejects a null task id with a
 * NullPointerException, so getTaskId never returns null.
 */
package com.netease.nimlib.quic;

import java.util.Objects;

public final class LinkMetricsEventContext {
    private final String taskId;
    private final boolean background;

    public LinkMetricsEventContext(String taskId, boolean background) {
        this.taskId = Objects.requireNonNull(taskId, "taskId");
        this.background = background;
    }

    public String getTaskId() {
        return taskId;
    }

    public boolean isBackground() {
        return background;
    }
}
