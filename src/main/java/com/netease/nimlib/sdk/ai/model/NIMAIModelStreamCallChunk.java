/*
 * Holds one piece of a streamed model reply: its text, time, type and position. These values are
 * set once by the public constructor and only read afterwards, since no method changes them.
 */
package com.netease.nimlib.sdk.ai.model;

import java.io.Serializable;

public class NIMAIModelStreamCallChunk implements Serializable {
    private String content;
    private long chunkTime;
    private int type;
    private int index;

    public long getChunkTime() {
        return chunkTime;
    }

    public String getContent() {
        return content;
    }

    public int getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }

    public String toString() {
        return "NIMAIModelStreamCallChunk{content='" + this.content + "', chunkTime=" + this.chunkTime + ", type=" + this.type + ", index=" + this.index + '}';
    }

    /**
     * Leaves content null and all the numeric fields at 0.
     */
    private NIMAIModelStreamCallChunk() {
    }

    public NIMAIModelStreamCallChunk(String content, long chunkTime, int type, int index) {
        this.content = content;
        this.chunkTime = chunkTime;
        this.type = type;
        this.index = index;
    }
}
