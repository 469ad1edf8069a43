/*
 * A page of collected items for the V2 API, with the total the server holds.
 */
package com.netease.nimlib.v2.message.model.result;

import com.netease.nimlib.sdk.v2.message.V2NIMCollection;

import java.util.List;

public class CollectionResult {

    private final int totalCount;
    private final List<V2NIMCollection> collectionList;

    public CollectionResult(int totalCount, List<V2NIMCollection> collectionList) {
        this.totalCount = totalCount;
        this.collectionList = collectionList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<V2NIMCollection> getCollectionList() {
        return collectionList;
    }
}
