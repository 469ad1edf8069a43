/*
 * Holds a code and message parsed from a "code|message" string, plus a display mode that decides
 * how toString prints it.
 */
package com.netease.yunxin.artemis.core;

public final class ParsedResult {
    public int code;
    public String message;
    public final int displayMode;

    public ParsedResult(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Example: message "a" and code 1 give "ws://a:1/websocket".
     */
    public final String toWebsocketPath() {
        return "ws://" + this.message + ":" + this.code + "/websocket";
    }

    // Mode 1 prints "message:code"; any other mode falls back to Object.toString().
    @Override
    public final String toString() {
        if (this.displayMode == 1) {
            return this.message + ":" + this.code;
        }
        return super.toString();
    }

    public static ParsedResult parse(String str) {
        // parse always uses mode 0, so parsed results print with Object's default toString.
        ParsedResult parsedResult = new ParsedResult(0);
        try {
            // The limit of 2 keeps later pipes in the message: "7|a|b" gives code 7 and message
            // "a|b".
            String[] split = str.split("\\|", 2);
            parsedResult.code = Integer.parseInt(split[0]);
            parsedResult.message = split[1];
            return parsedResult;
        } catch (Exception e) {
            parsedResult.code = -10000;
            parsedResult.message = "jni result parse error";
            return parsedResult;
        }
    }
}
