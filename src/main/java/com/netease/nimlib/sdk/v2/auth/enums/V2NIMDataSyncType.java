/*
 * The kinds of data a login syncs.
 */
package com.netease.nimlib.sdk.v2.auth.enums;

public enum V2NIMDataSyncType {
    V2NIM_DATA_SYNC_MAIN,
    V2NIM_DATA_SYNC_TEAM_MEMBER,
    V2NIM_DATA_SYNC_SUPER_TEAM_MEMBER
}
