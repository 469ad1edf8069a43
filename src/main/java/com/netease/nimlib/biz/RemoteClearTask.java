package com.netease.nimlib.biz;

/**
 * A clear of local data the server ordered: what to clear and when it was ordered.
 */
public final class RemoteClearTask {

    private final RemoteClearTaskType type;
    private final long timestamp;

    public RemoteClearTask(RemoteClearTaskType type, long timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }

    public RemoteClearTaskType getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "RemoteClearTask{type=" + type + ", timestamp=" + timestamp + '}';
    }
}
