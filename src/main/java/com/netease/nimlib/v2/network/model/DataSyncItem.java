/*
 * The latest reported sync state of one kind of data.
 */
package com.netease.nimlib.v2.network.model;

import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncState;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncType;
import com.netease.nimlib.sdk.v2.auth.model.V2NIMDataSyncDetail;

/**
 * Both fields are final, so each change of sync state needs a new item.
 */
public class DataSyncItem implements V2NIMDataSyncDetail {
    private final V2NIMDataSyncType type;
    private final V2NIMDataSyncState state;

    public DataSyncItem(V2NIMDataSyncType type, V2NIMDataSyncState state) {
        this.type = type;
        this.state = state;
    }

    @Override
    public V2NIMDataSyncType getType() {
        return type;
    }

    @Override
    public V2NIMDataSyncState getState() {
        return state;
    }

    @Override
    public String toString() {
        // Prints as "type:state", using each enum's toString.
        return type + ":" + state;
    }
}
