/*
 * The sync state of one kind of data.
 */
package com.netease.nimlib.sdk.v2.auth.model;

import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncState;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncType;

public interface V2NIMDataSyncDetail {
    V2NIMDataSyncType getType();

    V2NIMDataSyncState getState();
}
