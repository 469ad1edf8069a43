package com.netease.nimlib.sdk.v2.message.enums;

/**
 * What the client's antispam check decided for a message.
 */
public enum V2NIMClientAntispamOperateType {
    /** The message is sent, and the server keeps it from the other side. */
    V2NIM_CLIENT_ANTISPAM_OPERATE_SERVER_SHIELD
}
