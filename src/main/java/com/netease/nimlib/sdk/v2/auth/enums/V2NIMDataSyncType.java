/*
 * A kind of data a login syncs; MAIN is the data every sync level syncs.
 */
package com.netease.nimlib.sdk.v2.auth.enums;

public enum V2NIMDataSyncType {
    V2NIM_DATA_SYNC_MAIN
}
