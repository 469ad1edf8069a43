package com.netease.nimlib.biz;

/**
 * A forced refresh the server ordered, by its id.
 */
public final class RefreshTask {

    private final long id;

    public RefreshTask(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
