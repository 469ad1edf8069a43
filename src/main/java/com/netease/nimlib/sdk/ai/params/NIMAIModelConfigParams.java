/*
 * Model settings one call overrides; an unset value is left out.
 */
package com.netease.nimlib.sdk.ai.params;

import java.io.Serializable;

/**
 * Unlike NIMAIModelConfig, its numbers are boxed, so null marks a setting the call does not
 * override, and a new instance overrides nothing. Readers must check for null before unboxing:
 * assigning an unset getMaxTokens() to an int throws NullPointerException.
 */
public class NIMAIModelConfigParams implements Serializable {

    private String prompt;
    private Integer maxTokens;
    private Double topP;
    private Double temperature;

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public Integer getMaxTokens() {
        return maxTokens;
    }

    public void setMaxTokens(Integer maxTokens) {
        this.maxTokens = maxTokens;
    }

    public Double getTopP() {
        return topP;
    }

    public void setTopP(Double topP) {
        this.topP = topP;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }
}
