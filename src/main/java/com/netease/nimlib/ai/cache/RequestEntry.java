/*
 * A cached AI request and the time it was last heard of.
 */
package com.netease.nimlib.ai.cache;

import com.netease.nimlib.ai.model.AIRequest;

public class RequestEntry {

    private AIRequest request;
    private long time;

    public RequestEntry(AIRequest request, long time) {
        this.request = request;
        this.time = time;
    }

    public AIRequest getRequest() {
        return request;
    }

    public void setRequest(AIRequest request) {
        this.request = request;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
