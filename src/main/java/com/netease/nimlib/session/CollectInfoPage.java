/*
 * A page of collected items for the V1 API, with the total the server holds.
 */
package com.netease.nimlib.session;

import java.util.List;

public class CollectInfoPage {

    private final int total;
    private final List<CollectInfoImpl> collectList;

    public CollectInfoPage(int total, List<CollectInfoImpl> collectList) {
        this.total = total;
        this.collectList = collectList;
    }

    public int getTotal() {
        return total;
    }

    public List<CollectInfoImpl> getCollectList() {
        return collectList;
    }
}
