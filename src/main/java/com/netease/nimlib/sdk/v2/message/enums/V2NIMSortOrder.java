package com.netease.nimlib.sdk.v2.message.enums;

/**
 * The order a result list is handed out in, by time.
 */
public enum V2NIMSortOrder {
    V2NIM_SORT_ORDER_DESC,
    V2NIM_SORT_ORDER_ASC
}
