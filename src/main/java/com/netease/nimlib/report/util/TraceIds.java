/*
 * Builds and parses ids of the form prefix-uid-millis. The uid is at most eight characters of a
 * generated id, and millis is the device time at creation.
 */
package com.netease.nimlib.report.util;

import android.text.TextUtils;

import com.netease.nimlib.argcheck.StringUtils;

public final class TraceIds {

    public static String createId(String prefix) {
        long now = System.currentTimeMillis();
        String uid = StringUtils.generateId();
        String normalizedUid = uid;
        // Longer ids are cut to their first eight characters; shorter or empty ones are kept as
        // they are.
        if (!TextUtils.isEmpty(uid) && uid.length() > 8) {
            normalizedUid = uid.substring(0, 8);
        }
        return buildId(prefix, normalizedUid, now);
    }

    public static Long parseTrailingLong(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // 45 is '-'
        int index = id.lastIndexOf(45);
        // No dash, or a dash at the very end, means there is no number: a-b-42 gives 42, while a-
        // gives null.
        if (index < 0 || index == id.length() - 1) {
            return null;
        }
        try {
            return Long.parseLong(id.substring(index + 1));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String buildId(String prefix, String suffix, long now) {
        // With an empty prefix or suffix, only the suffix is returned, without the time.
        if (TextUtils.isEmpty(suffix) || TextUtils.isEmpty(prefix)) {
            return suffix;
        }
        return prefix + '-' + suffix + '-' + now;
    }
}
