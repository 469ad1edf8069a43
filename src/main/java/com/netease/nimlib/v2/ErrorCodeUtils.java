/*
 * Login result codes the login state machine reads.
 */
package com.netease.nimlib.v2;

public final class ErrorCodeUtils {

    private ErrorCodeUtils() {
    }

    /**
     * Codes a new attempt cannot mend, so the login gives up: 302 wrong token, 403 forbidden,
     * 404 no such account, 408 the login's time ran out, 422 account banned.
     */
    public static boolean isNonRetryableCode(int code) {
        return code == 302 || code == 403 || code == 404 || code == 408 || code == 422;
    }
}
