/*
 * Antispam settings of one proxy AI call: whether the answer is checked, and under which business.
 */
package com.netease.nimlib.sdk.ai.config;

import java.io.Serializable;

public class NIMProxyAICallAntispamConfig implements Serializable {

    private final boolean antispamEnabled;
    private final String antispamBusinessId;

    public NIMProxyAICallAntispamConfig(boolean antispamEnabled, String antispamBusinessId) {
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
