/*
 * The kind of stream a chunk belongs to, sent as its value (the stream stop names the agent's).
 */
package com.netease.nimlib.ai.constant;

public enum AIStreamChunkType {
    AI_STREAM_CHUNK_TYPE_AGENT(1);

    private final int value;

    AIStreamChunkType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
