/*
 * Holds one chunk of a streamed message: its content, the message's time, the chunk's own time, a
 * type and an index. The public constructor fixes all of these, and afterwards they are only read
 * through getters.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.log.file.core.Logger2;

import java.io.Serializable;

public class NIMMessageAIStreamChunk implements Serializable {
    private String content;
    private long messageTime;
    private long chunkTime;
    /**
     * The 0 default only lasts through the private constructor, because the public one always sets
     * the type.
     */
    private int type = 0;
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

    public long getMessageTime() {
        return messageTime;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // Whether or not debug logging is on, the text lists every field, with the content shown
        // unmasked.
        if (Logger2.isDebugEnabled()) {
            return "NIMMessageAIStreamChunk{content='" + this.content + "', messageTime=" + this.messageTime + ", chunkTime=" + this.chunkTime + ", type=" + this.type + ", index=" + this.index + '}';
        }

        return "NIMMessageAIStreamChunk{content='" +
                this.content +
                "', messageTime=" +
                this.messageTime +
                ", chunkTime=" +
                this.chunkTime +
                ", type=" +
                this.type +
                ", index=" +
                this.index +
                '}';
    }

    /**
     * Leaves content null and every numeric field at 0, including type.
     */
    private NIMMessageAIStreamChunk() {
    }

    public NIMMessageAIStreamChunk(String content, long messageTime, long chunkTime, int type, int index) {
        this.content = content;
        this.messageTime = messageTime;
        this.chunkTime = chunkTime;
        this.type = type;
        this.index = index;
    }
}
