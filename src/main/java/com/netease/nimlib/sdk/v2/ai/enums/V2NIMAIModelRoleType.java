/*
 * Who said a message of a call's context (V2 API), by its wire value.
 */
package com.netease.nimlib.sdk.v2.ai.enums;

public enum V2NIMAIModelRoleType {
    V2NIM_AI_MODEL_ROLE_TYPE_SYSTEM("system"),
    V2NIM_AI_MODEL_ROLE_TYPE_USER("user"),
    V2NIM_AI_MODEL_ROLE_TYPE_ASSISTANT("assistant");

    private final String value;

    V2NIMAIModelRoleType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
