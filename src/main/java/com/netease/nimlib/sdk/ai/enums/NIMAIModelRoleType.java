/*
 * Who said a message of a call's context, by its wire value.
 */
package com.netease.nimlib.sdk.ai.enums;

public enum NIMAIModelRoleType {
    NIM_AI_MODEL_ROLE_TYPE_SYSTEM("system"),
    NIM_AI_MODEL_ROLE_TYPE_USER("user"),
    NIM_AI_MODEL_ROLE_TYPE_ASSISTANT("assistant");

    private final String value;

    NIMAIModelRoleType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
