/*
 * Holds one piece of a streamed message: its content, the message time, the time of this piece, a
 * type code and an index. Values enter only through the five-argument public constructor and leave
 * through plain getters. The private no-argument constructor leaves every field at its default,
 * with type at 0. toString has a logging-dependent branch that prints the same fields either way.
 */
package com.netease.nimlib.sdk.v2.message.model;

import bridge.StringBuilderHelper;

import com.netease.nimlib.log.file.core.Logger2;

import java.io.Serializable;

public class V2NIMMessageStreamChunk implements Serializable {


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
     * Index of this piece as passed in; it is not compared with any other chunk here.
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
        // The loggable branch builds the text by string concatenation, including content as is.
        // The other branch lets StringBuilderHelper.appendWithSuffix place content and the
        // following "', messageTime=" text into the builder.
        if (Logger2.isLoggable()) {
            return "V2NIMMessageStreamChunk{" +
                    "content='" + content + '\'' +
                    ", messageTime=" + messageTime +
                    ", chunkTime=" + chunkTime +
                    ", type=" + type +
                    ", index=" + index +
                    '}';
        } else {
            StringBuilder builder = new StringBuilder("V2NIMMessageStreamChunk{content='");
            StringBuilderHelper.appendWithSuffix(content, builder, "', messageTime=");
            // Everything after the content is appended the same way in both branches.
            return builder.append(messageTime)
                    .append(", chunkTime=").append(chunkTime)
                    .append(", type=").append(type)
                    .append(", index=").append(index)
                    .append('}').toString();
        }
    }

    /*---------------------------- Constructor ----------------------------*/
    /**
     * 构造V2NIMMessageStreamChunk实例
     *
     * @param content     消息内容
     * @param messageTime 消息时间
     * @param chunkTime   片时间
     * @param type        消息类型
     * @param index       对象索引
     */
    public V2NIMMessageStreamChunk(String content, long messageTime, long chunkTime, int type, int index) {
        this.content = content;
        this.messageTime = messageTime;
        this.chunkTime = chunkTime;
        // Replaces the initializer value 0 with the caller's type.
        this.type = type;
        this.index = index;
    }

    /**
     * 默认构造器
     *
     * @hide
     */
    private V2NIMMessageStreamChunk() {
    }
}
