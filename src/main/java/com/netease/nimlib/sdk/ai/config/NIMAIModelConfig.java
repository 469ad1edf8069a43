/*
 * An AI account's model config, as the server lists it.
 */
package com.netease.nimlib.sdk.ai.config;

import java.io.Serializable;
import java.util.List;

/**
 * Filled only through its setters, since it has no getters. A field never set keeps its Java
 * default: null for the strings and the list, 0 for maxTokens, and 0.0 for topP and temperature. A
 * zero therefore can't be told apart from a value the server left out.
 */
public class NIMAIModelConfig implements Serializable {

    private String model;
    private String prompt;
    private List<String> promptKeys;
    private int maxTokens;
    private double topP;
    private double temperature;

    public void setModel(String model) {
        this.model = model;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    /**
     * The list is kept as given, not copied, so later changes by the caller show here.
     */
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
