/*
 * A collected (favourite) item: its id, kind, data, extension, unique id and times.
 */
package com.netease.nimlib.sdk.msg.model;

public interface CollectInfo {

    long getId();

    int getType();

    String getData();

    String getExt();

    String getUniqueId();

    long getCreateTime();

    long getUpdateTime();
}
