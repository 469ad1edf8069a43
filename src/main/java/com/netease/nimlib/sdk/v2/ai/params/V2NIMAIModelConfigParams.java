/*
 * Model settings one call overrides (V2 API); an unset value is left out.
 */
package com.netease.nimlib.sdk.v2.ai.params;

import java.io.Serializable;

public class V2NIMAIModelConfigParams implements Serializable {

    private String prompt;
    private Integer maxTokens;
    private Double topP;
    private Double temperature;

    public String getPrompt() {
        return prompt;
    }

    public Integer getMaxTokens() {
        return maxTokens;
    }

    public Double getTopP() {
        return topP;
    }

    public Double getTemperature() {
        return temperature;
    }
}
