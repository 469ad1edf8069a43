/*
 * A collected (favourite) item as the SDK keeps it.
 */
package com.netease.nimlib.session;

import com.netease.nimlib.sdk.msg.model.CollectInfo;

/**
 * Immutable implementation of CollectInfo: the constructor fixes all seven values and each
 * override returns its field unchanged.
 */
public class CollectInfoImpl implements CollectInfo {

    /**
     * A long here, where V2NIMCollection holds its collectionId as a String.
     */
    private final long id;
    private final int type;
    private final String data;
    /**
     * Named ext here; V2NIMCollection's constructor takes serverExtension in the same position.
     */
    private final String ext;
    private final String uniqueId;
    private final long createTime;
    private final long updateTime;

    /**
     * Arguments are stored unchecked, in field order: id, type, data, ext, uniqueId, then the
     * create and update times.
     */
    public CollectInfoImpl(long id, int type, String data, String ext, String uniqueId, long createTime, long updateTime) {
        this.id = id;
        this.type = type;
        this.data = data;
        this.ext = ext;
        this.uniqueId = uniqueId;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public String getExt() {
        return ext;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }
}
