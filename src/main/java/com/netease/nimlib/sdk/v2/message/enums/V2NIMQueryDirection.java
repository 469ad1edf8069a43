package com.netease.nimlib.sdk.v2.message.enums;

/**
 * Which way a query reads from its anchor: towards older (DESC) or newer (ASC) messages.
 */
public enum V2NIMQueryDirection {
    V2NIM_QUERY_DIRECTION_DESC,
    V2NIM_QUERY_DIRECTION_ASC
}
