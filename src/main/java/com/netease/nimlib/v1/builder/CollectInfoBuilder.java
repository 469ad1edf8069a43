/*
 * Deprecated fluent builder that gathers collect-info fields through chained setters and hands
 * them to CollectInfoImpl in one constructor call. Instances come only from builder(), since the
 * constructor is private. Each setter overwrites its field and returns the same builder, so a
 * repeated call keeps the last value.
 */
package com.netease.nimlib.v1.builder;

import com.netease.nimlib.sdk.msg.model.CollectInfo;
import com.netease.nimlib.session.CollectInfoImpl;

/**
 * 收藏信息
 */
@Deprecated
public final class CollectInfoBuilder {

    private long createTime;
    private String data;
    private String ext;
    private long id;
    private int type;
    private String uniqueId;
    private long updateTime;

    public static CollectInfoBuilder builder() {
        return new CollectInfoBuilder();
    }

    private CollectInfoBuilder() {
    }

    public CollectInfo build() {
        // The argument order must match the CollectInfoImpl constructor. Fields never set are
        // passed as 0 or null.
        return new CollectInfoImpl(id, type, data, ext, uniqueId, createTime, updateTime);
    }

    public CollectInfoBuilder createTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public CollectInfoBuilder data(String data) {
        this.data = data;
        return this;
    }

    public CollectInfoBuilder ext(String ext) {
        this.ext = ext;
        return this;
    }

    public CollectInfoBuilder id(long id) {
        this.id = id;
        return this;
    }

    public CollectInfoBuilder type(int type) {
        this.type = type;
        return this;
    }

    public CollectInfoBuilder uniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
        return this;
    }

    public CollectInfoBuilder updateTime(long updateTime) {
        this.updateTime = updateTime;
        return this;
    }
}
