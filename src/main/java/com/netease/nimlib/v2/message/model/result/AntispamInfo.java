package com.netease.nimlib.v2.message.model.result;

import com.netease.nimlib.sdk.v2.message.enums.V2NIMClientAntispamOperateType;

/**
 * What the client's antispam check decided for a message being sent.
 */
public class AntispamInfo {

    private final V2NIMClientAntispamOperateType operateType;

    public AntispamInfo(V2NIMClientAntispamOperateType operateType) {
        this.operateType = operateType;
    }

    public V2NIMClientAntispamOperateType getOperateType() {
        return operateType;
    }
}
