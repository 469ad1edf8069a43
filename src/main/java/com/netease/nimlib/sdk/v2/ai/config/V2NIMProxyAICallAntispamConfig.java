/*
 * Antispam settings of one proxy AI call (V2 API).
 */
package com.netease.nimlib.sdk.v2.ai.config;

import java.io.Serializable;

/**
 * Fixes whether antispam applies to one proxy AI call and under which business id. Both values are
 * set once in the constructor and only read afterwards, so a change needs a new instance.
 */
public class V2NIMProxyAICallAntispamConfig implements Serializable {

    private final boolean antispamEnabled;
    private final String antispamBusinessId;

    public V2NIMProxyAICallAntispamConfig(boolean antispamEnabled, String antispamBusinessId) {
        this.antispamEnabled = antispamEnabled;
        this.antispamBusinessId = antispamBusinessId;
    }

    public boolean isAntispamEnabled() {
        return antispamEnabled;
    }

    public String getAntispamBusinessId() {
        return antispamBusinessId;
    }
}
