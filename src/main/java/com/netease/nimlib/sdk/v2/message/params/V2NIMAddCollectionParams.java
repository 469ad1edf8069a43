/*
 * Parameters for adding one collection entry: a content type code, the content string, an optional
 * developer extension and an optional unique ID. The type and content must be passed to the
 * builder's factory method and are final there. The extension and ID are set by chained
 * with-methods and default to null. build() copies the four values into the private constructor,
 * and the result has only final fields.
 */
package com.netease.nimlib.sdk.v2.message.params;

public class V2NIMAddCollectionParams {
    /**
     * 被收藏的内容类型
     */
    private final int collectionType;
    /**
     * 收藏内容
     */
    private final String collectionData;
    /**
     * 开发者扩展字段
     */
    private final String serverExtension;

    /**
     * Described in the constructor as the collection's unique ID; null unless withUniqueId is
     * called.
     */
    private final String uniqueId;

    public String getCollectionData() {
        return collectionData;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public String getServerExtension() {
        return serverExtension;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * 获取字符串形式的对象信息
     *
     */
    @Override
    public String toString() {
        return "V2NIMAddCollectionParams{" +
                "collectionType=" + collectionType +
                ", collectionData='" + collectionData + '\'' +
                ", serverExtension='" + serverExtension + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                '}';
    }

    /*---------------------------- Constructor ----------------------------*/
    /**
     * 默认构造器
     *
     * @hide
     */
    private V2NIMAddCollectionParams() {
        // No-argument path: type 0, an empty content string, no extension and no ID.
        this(0, "", null, null);
    }

    /**
     * 构造V2NIMAddCollectionParams实例
     *
     * @param collectionType 被收藏的内容类型
     * @param collectionData 收藏内容
     * @param serverExtension 开发者扩展字段
     * @param uniqueId 收藏唯一ID
     */
    private V2NIMAddCollectionParams(int collectionType,
                                    String collectionData,
                                    String serverExtension,
                                    String uniqueId) {
        this.collectionType = collectionType;
        this.collectionData = collectionData;
        this.serverExtension = serverExtension;
        this.uniqueId = uniqueId;
    }

    /* ----------------------- builder ----------------------- */

    public static final class V2NIMAddCollectionParamsBuilder {
        private final int collectionType;
        private final String collectionData;
        private String serverExtension;
        private String uniqueId;

        private V2NIMAddCollectionParamsBuilder(int collectionType, String collectionData) {
            this.collectionType = collectionType;
            this.collectionData = collectionData;
        }

        /**
         * This is the only way to get a builder. collectionType and collectionData are stored as
         * given, with no check for null or empty content.
         */
        public static V2NIMAddCollectionParamsBuilder builder(int collectionType, String collectionData) {
            return new V2NIMAddCollectionParamsBuilder(collectionType, collectionData);
        }

        /**
         * Can be called repeatedly; each call yields a separate instance carrying the current
         * optional values.
         */
        public V2NIMAddCollectionParams build() {
            return new V2NIMAddCollectionParams(collectionType, collectionData, serverExtension, uniqueId);
        }

        public V2NIMAddCollectionParamsBuilder withServerExtension(String serverExtension) {
            this.serverExtension = serverExtension;
            return this;
        }

        public V2NIMAddCollectionParamsBuilder withUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }
    }
}
