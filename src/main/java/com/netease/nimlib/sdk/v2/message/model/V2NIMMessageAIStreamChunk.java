/*
 * Holds one piece of a streamed AI message: its text, the time of the whole message, the time of
 * this piece, a type code and an index. The fields are set only by the five-argument public
 * constructor and read through getters, so nothing outside can change a built chunk. toString
 * picks between two renderings, depending on whether Logger2 reports logging as enabled.
 */
package com.netease.nimlib.sdk.v2.message.model;

import bridge.StringBuilderHelper;

import com.netease.nimlib.log.file.core.Logger2;

import java.io.Serializable;

public class V2NIMMessageAIStreamChunk implements Serializable {


    /**
     * 消息内容
     */
    private String content;
    /**
     * 消息时间
     */
    private long messageTime;

    /**
     * 片时间
     */
    private long chunkTime;


    /**
     * 消息类型
     */
    private int type = 0;


    /**
     * Position of this piece exactly as given to the constructor; no range or ordering is checked
     * here.
     */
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

    /**
     * 获取字符串形式的对象信息
     *
     */
    @Override
    public String toString() {
        // Both branches print the same fields in the same order. When logging is enabled, content
        // is concatenated directly. Otherwise content is handed to
        // StringBuilderHelper.appendWithSuffix together with the text that must follow it, so that
        // helper decides how content appears.
        if (Logger2.isLoggable()) {
            return "V2NIMMessageAIStreamChunk{" +
                    "content='" + content + '\'' +
                    ", messageTime=" + messageTime +
                    ", chunkTime=" + chunkTime +
                    ", type=" + type +
                    ", index=" + index +
                    '}';
        } else {
            StringBuilder builder = new StringBuilder("V2NIMMessageAIStreamChunk{content='");
            StringBuilderHelper.appendWithSuffix(content, builder, "', messageTime=");
            // The numeric fields are appended after the helper call, so they print the same in
            // both branches.
            return builder.append(messageTime)
                    .append(", chunkTime=").append(chunkTime)
                    .append(", type=").append(type)
                    .append(", index=").append(index)
                    .append('}').toString();
        }
    }

    /*---------------------------- Constructor ----------------------------*/
    /**
     * 构造V2NIMMessageAIStreamChunk实例
     *
     * @param content     消息内容
     * @param messageTime 消息时间
     * @param chunkTime   片时间
     * @param type        消息类型
     * @param index       对象索引
     */
    public V2NIMMessageAIStreamChunk(String content, long messageTime, long chunkTime, int type, int index) {
        this.content = content;
        this.messageTime = messageTime;
        this.chunkTime = chunkTime;
        // The constructor body runs after the field initializer, so the given value replaces the
        // initial 0.
        this.type = type;
        this.index = index;
    }

    /**
     * 默认构造器
     *
     * @hide
     */
    private V2NIMMessageAIStreamChunk() {
    }
}
