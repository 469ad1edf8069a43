/*
 * How much data a login syncs.
 */
package com.netease.nimlib.sdk.v2.auth.enums;

public enum V2NIMDataSyncLevel {
    V2NIM_DATA_SYNC_TYPE_LEVEL_FULL,
    V2NIM_DATA_SYNC_TYPE_LEVEL_BASIC
}
