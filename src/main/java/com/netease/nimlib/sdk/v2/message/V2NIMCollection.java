/*
 * A collected (favourite) item as the V2 API hands it.
 */
package com.netease.nimlib.sdk.v2.message;

/**
 * Immutable: each of the seven values is fixed once by the constructor and only read back through
 * getters, so a changed item needs a new instance.
 */
public class V2NIMCollection {

    /**
     * A String here, while CollectInfoImpl keeps the id of the same kind of item as a long; this
     * class does no conversion between the two.
     */
    private final String collectionId;
    private final int collectionType;
    private final String collectionData;
    private final String serverExtension;
    private final String uniqueId;
    private final long createTime;
    private final long updateTime;

    /**
     * Arguments are stored as given, in field order, with no null or range checks.
     */
    public V2NIMCollection(String collectionId, int collectionType, String collectionData, String serverExtension,
                           String uniqueId, long createTime, long updateTime) {
        this.collectionId = collectionId;
        this.collectionType = collectionType;
        this.collectionData = collectionData;
        this.serverExtension = serverExtension;
        this.uniqueId = uniqueId;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public String getCollectionData() {
        return collectionData;
    }

    public String getServerExtension() {
        return serverExtension;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
