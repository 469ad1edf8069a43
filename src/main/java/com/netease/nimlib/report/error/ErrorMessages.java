/*
 * Holds fixed text for seven server result codes, filled once when the class loads, plus one
 * fallback text; the class has no instances and no lookup of its own.
 */
package com.netease.nimlib.report.error;

import java.util.HashMap;
import java.util.Map;

/**
 * Descriptions of the server's result codes that V2NIMErrorCode does not list, for reports.
 */
public final class ErrorMessages {

    /**
     * Keyed by result code, e.g. 416 maps to "frequency limited"; a code not put here, such as
     * 408, is simply absent.
     */
    public static final Map<Integer, String> descriptionsByCode = new HashMap<>();

    public static final String defaultDescription = "unknown error";

    static {
        descriptionsByCode.put(302, "token mismatch");
        descriptionsByCode.put(403, "forbidden");
        descriptionsByCode.put(404, "not found");
        descriptionsByCode.put(414, "invalid parameter");
        descriptionsByCode.put(415, "link disconnected");
        descriptionsByCode.put(416, "frequency limited");
        descriptionsByCode.put(500, "server error");
    }

    private ErrorMessages() {
    }
}
