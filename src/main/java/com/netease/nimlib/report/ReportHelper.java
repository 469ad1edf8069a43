/*
 * Reports the file log's storage events. The SDK's event upload is not part of this build, so
 * each event goes to the Android log under the tag "ReportHelper".
 */
package com.netease.nimlib.report;

import android.util.Log;

import com.netease.nimlib.report.model.ReportCategory;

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
     * The outcome of a switch to the fallback log folder: success true when the line reached it.
     */
    public static void report(String path, boolean success, String reason, Throwable error) {
        Log.w(TAG, "fallback " + (success ? "succeeded" : "failed") + " path=" + path + " reason=" + reason, error);
    }
}
