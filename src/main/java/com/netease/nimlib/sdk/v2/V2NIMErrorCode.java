/*
 * Result codes of the V2 API with their descriptions.
 */
package com.netease.nimlib.sdk.v2;

public enum V2NIMErrorCode {
    /**
     * Success is 200, not 0; 0 is UNKNOWN.
     */
    V2NIM_ERROR_CODE_SUCCESS(200, "success"),
    V2NIM_ERROR_CODE_UNKNOWN(0, "unknown error"),
    V2NIM_ERROR_CODE_INTERNAL(190001, "internal error"),
    V2NIM_ERROR_CODE_ILLEGAL_STATE(190002, "illegal state"),
    V2NIM_ERROR_CODE_MISUSE(191001, "misuse"),
    V2NIM_ERROR_CODE_CANCELLED(191002, "operation cancelled"),
    V2NIM_ERROR_CODE_CALLBACK_FAILED(191003, "callback failed"),
    V2NIM_ERROR_CODE_INVALID_PARAMETER(191004, "invalid parameter"),
    V2NIM_ERROR_CODE_RESOURCE_NOT_EXIST(191006, "resource not exist"),
    V2NIM_ERROR_CODE_CLIENT_ANTISPAM(195001, "message refused by the client antispam"),
    V2NIM_ERROR_CODE_SERVER_ANTISPAM(195002, "message refused by the server antispam"),
    V2NIM_ERROR_CODE_CONNECT_FAILED(192001, "connect failed"),
    V2NIM_ERROR_CODE_CONNECT_TIMEOUT(192002, "connect timeout"),
    V2NIM_ERROR_CODE_DISCONNECTED(192003, "disconnected"),
    V2NIM_ERROR_CODE_PROTOCOL_TIMEOUT(192004, "protocol timeout"),
    V2NIM_ERROR_CODE_FILE_WRITE_FAILED(193004, "file write failed"),
    V2NIM_ERROR_CODE_DATABASE_WRITE_FAILED(194003, "database write failed"),
    V2NIM_ERROR_CODE_FRIEND_ALREADY_EXIST(104405, "friend already exist"),
    V2NIM_ERROR_CODE_FRIEND_OPERATION_RATE_LIMIT(104419, "friend operation rate limit"),
    /**
     * 408 is a different code from CONNECT_TIMEOUT 192002 and PROTOCOL_TIMEOUT 192004, and the
     * list is not sorted by code.
     */
    V2NIM_ERROR_CODE_TIMEOUT(408, "request timeout");

    private final int code;
    private final String description;

    V2NIMErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    /**
     * A fixed English text per constant, set in the constructor.
     */
    public String getDescription() {
        return description;
    }

    /**
     * null for a code not listed here.
     */
    public static V2NIMErrorCode fromCode(int code) {
        // A linear scan over all 20 constants; every code occurs once, so the first match is the
        // only one, e.g. fromCode(191004) gives INVALID_PARAMETER.
        for (V2NIMErrorCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        // A code not listed, such as 191005, gives null rather than UNKNOWN, so callers must check
        // for null; UNKNOWN comes back only for 0 itself.
        return null;
    }
}
