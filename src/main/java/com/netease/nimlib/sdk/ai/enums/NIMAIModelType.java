/*
 * The model an AI account answers with, by its wire value.
 */
package com.netease.nimlib.sdk.ai.enums;

public enum NIMAIModelType {
    NIM_AI_MODEL_TYPE_UNKNOWN(0);

    private final int value;

    NIMAIModelType(int value) {
        this.value = value;
    }

    /**
     * UNKNOWN for a value no type has.
     */
    public static NIMAIModelType typeOfValue(int value) {
        for (NIMAIModelType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NIM_AI_MODEL_TYPE_UNKNOWN;
    }
}
