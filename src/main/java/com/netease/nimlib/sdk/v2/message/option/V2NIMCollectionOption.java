/*
 * Read-only query settings for fetching collections: a time window, an optional anchor collection
 * to page from, a direction, a page size and a collection type. Instances are made only through
 * the nested builder. Its fields start at the class defaults, and build() copies them into the
 * private constructor. A null direction is replaced by descending order both when constructing and
 * when reading, so getDirection never returns null.
 */
package com.netease.nimlib.sdk.v2.message.option;

import com.netease.nimlib.sdk.v2.message.V2NIMCollection;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMQueryDirection;

import java.io.Serializable;

public class V2NIMCollectionOption implements Serializable {

    /**
     * 查询开始时间
     */
    private final long beginTime;
    /**
     * 查询结束时间
     */
    private final long endTime;
    /**
     * 查询起点收藏
     */
    private final V2NIMCollection anchorCollection;
    /**
     * 查询方向
     */
    private final V2NIMQueryDirection direction;
    /**
     * 一次查询上限
     */
    private final int limit;
    /**
     * 收藏类型
     */
    private final int collectionType;

    public V2NIMCollection getAnchorCollection() {
        return anchorCollection;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public V2NIMQueryDirection getDirection() {
        // The constructor already replaces null with the default; this check keeps the getter
        // non-null on its own as well.
        return direction == null ? DEFAULT_DIRECTION : direction;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * 获取字符串形式的对象信息
     *
     */
    @Override
    public String toString() {
        // This prints the stored direction field rather than calling getDirection.
        return "V2NIMCollectionOption{" +
                "beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", anchorCollection=" + anchorCollection +
                ", direction=" + direction +
                ", limit=" + limit +
                ", collectionType=" + collectionType +
                '}';
    }

    /* ----------------------- DEFAULT ----------------------- */
    private static final V2NIMQueryDirection DEFAULT_DIRECTION = V2NIMQueryDirection.V2NIM_QUERY_DIRECTION_DESC;

    /**
     * Page size used when withLimit is never called. Limit values are passed through unchecked, so
     * zero or a negative number is kept as given.
     */
    private static final int DEFAULT_LIMIT = 100;

    /*---------------------------- Constructor ----------------------------*/
    /**
     * 默认构造器
     *
     * @hide
     */
    private V2NIMCollectionOption() {
        // No-argument path: zero time bounds, no anchor, descending order, 100 per page, type 0.
        this(0, 0, null,
                DEFAULT_DIRECTION, DEFAULT_LIMIT, 0);
    }

    /**
     * 构造V2NIMCollectionOption实例
     *
     * @param beginTime           查询开始时间
     * @param endTime             查询结束时间
     * @param anchorCollection     查询起点收藏
     * @param direction           查询方向
     * @param limit               一次查询上限
     * @param collectionType        收藏类型
     */
    private V2NIMCollectionOption(long beginTime,
                               long endTime,
                               V2NIMCollection anchorCollection,
                               V2NIMQueryDirection direction,
                               int limit,
                               int collectionType) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.anchorCollection = anchorCollection;
        // Example: builder().withDirection(null).build() stores V2NIM_QUERY_DIRECTION_DESC here.
        this.direction = direction == null ? DEFAULT_DIRECTION : direction;
        this.limit = limit;
        this.collectionType = collectionType;
    }

    /* ----------------------- builder ----------------------- */

    public static final class V2NIMCollectionOptionBuilder {
        private long beginTime = 0L;
        private long endTime = 0L;

        /**
         * Null unless withAnchorCollection is called, meaning no anchor is given.
         */
        private V2NIMCollection anchorCollection;


        /**
         * The builder defaults match the ones the private no-argument constructor uses.
         */
        private V2NIMQueryDirection direction = DEFAULT_DIRECTION;
        private int limit = DEFAULT_LIMIT;
        private int collectionType = 0;

        private V2NIMCollectionOptionBuilder() {
        }

        public static V2NIMCollectionOptionBuilder builder() {
            return new V2NIMCollectionOptionBuilder();
        }

        /**
         * Each call creates a new option from the builder's current values, so one builder can
         * produce several options.
         */
        public V2NIMCollectionOption build() {
            return new V2NIMCollectionOption(beginTime, endTime, anchorCollection, direction, limit, collectionType);
        }

        public V2NIMCollectionOptionBuilder withAnchorCollection(V2NIMCollection anchorCollection) {
            this.anchorCollection = anchorCollection;
            return this;
        }

        public V2NIMCollectionOptionBuilder withBeginTime(long beginTime) {
            this.beginTime = beginTime;
            return this;
        }

        public V2NIMCollectionOptionBuilder withCollectionType(int collectionType) {
            this.collectionType = collectionType;
            return this;
        }

        public V2NIMCollectionOptionBuilder withDirection(V2NIMQueryDirection direction) {
            this.direction = direction;
            return this;
        }

        public V2NIMCollectionOptionBuilder withEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public V2NIMCollectionOptionBuilder withLimit(int limit) {
            this.limit = limit;
            return this;
        }
    }
}
