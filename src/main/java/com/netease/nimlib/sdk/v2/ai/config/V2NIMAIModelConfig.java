/*
 * An AI account's model config (V2 API).
 */
package com.netease.nimlib.sdk.v2.ai.config;

import java.io.Serializable;
import java.util.List;

/**
 * Holds an AI account's model settings: the model name, the prompt and its keys, the token limit,
 * top-p and temperature. Each is filled through its own setter, and the whole object is
 * Serializable.
 */
public class V2NIMAIModelConfig implements Serializable {

    private String model;
    private String prompt;
    private List<String> promptKeys;
    /**
     * This is a primitive, so an unset limit reads 0 rather than null, unlike the Integer override
     * in V2NIMAIModelConfigParams.
     */
    private int maxTokens;
    private double topP;
    private double temperature;

    public void setModel(String model) {
        this.model = model;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setPromptKeys(List<String> promptKeys) {
        this.promptKeys = promptKeys;
    }

    public void setMaxTokens(int maxTokens) {
        this.maxTokens = maxTokens;
    }

    public void setTopP(double topP) {
        this.topP = topP;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }
}
