/*
 * A proxy AI model call this client sent, known by its request id until its answer has ended.
 */
package com.netease.nimlib.ai.model;

public class AIRequest {

    private final String requestId;

    public AIRequest(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
