/*
 * Result codes of the V2 API with their descriptions.
 */
package com.netease.nimlib.sdk.v2;

public enum V2NIMErrorCode {
    V2NIM_ERROR_CODE_SUCCESS(200, "success"),
    V2NIM_ERROR_CODE_TIMEOUT(408, "request timeout"),
    V2NIM_ERROR_CODE_INTERNAL(190001, "internal error"),
    V2NIM_ERROR_CODE_MISUSE(191004, "misuse");

    private final int code;
    private final String description;

    V2NIMErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * null for a code not listed here.
     */
    public static V2NIMErrorCode fromCode(int code) {
        for (V2NIMErrorCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
