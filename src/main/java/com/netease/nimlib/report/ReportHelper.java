/*
 * Reports the file log's storage events and other SDK events (ReportEventType). The SDK's event upload is not part of this build, so
 * each event goes to the Android log under the tag "ReportHelper".
 */
package com.netease.nimlib.report;

import android.util.Log;

import com.netease.nimlib.report.model.ReportCategory;
import com.netease.nimlib.report.type.ReportEventType;

public final class ReportHelper {

    private static final String TAG = "ReportHelper";

    private ReportHelper() {
    }

    /**
     * A storage failure of the given kind at path.
     */
    public static void report(ReportCategory category, String path, String reason, Throwable error) {
        Log.w(TAG, "storage " + category + " path=" + path + " reason=" + reason, error);
    }

    /**
     * An event of the given type: its name, result code, details (JSON) and a line describing it.
     */
    public static void report(ReportEventType type, String name, int code, String extension, String info) {
        Log.i(TAG, type + " " + name + " code=" + code + " " + info + " " + extension);
    }

    /**
     * The outcome of an API call (its "sid-cid" id) that failed before reaching the server.
     */
    public static void reportApiEvent(String api, int code, com.netease.nimlib.report.model.ReportResult result, com.netease.nimlib.report.model.ReportErrorType errorType, String description) {
        Log.i(TAG, "api " + api + " code=" + code + " " + result + " " + errorType + " " + description);
    }

    /**
     * The outcome of a switch to the fallback log folder: success true when the line reached it.
     */
    public static void report(String path, boolean success, String reason, Throwable error) {
        Log.w(TAG, "fallback " + (success ? "succeeded" : "failed") + " path=" + path + " reason=" + reason, error);
    }
}
