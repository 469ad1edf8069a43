/*
 * Rate-limits reports with three bounded LruCaches shared through static fields, and every public
 * check is synchronized on the class. allowOnce passes a key only the first time, for as long as
 * it stays among the 128 most recently used keys. allowWithinThreeMinutes and allowThrottled pass
 * a key and category pair at most once per three or ten minutes of elapsedRealtime. When a key is
 * evicted from its cache, it can pass early.
 */
package com.netease.nimlib.report;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.netease.nimlib.report.model.ReportCategory;

final class ReportThrottle {

    private static final int ONCE_KEY_LIMIT = 128;
    private static final int EVENT_CACHE_LIMIT = 256;
    private static final long TEN_MINUTES = 10L * 60L * 1000L;
    private static final long THREE_MINUTES = 3L * 60L * 1000L;
    static final LruCache<String, Boolean> onceKeys = new LruCache<>(ONCE_KEY_LIMIT);
    static final LruCache<String, Long> timedEvents = new LruCache<>(EVENT_CACHE_LIMIT);
    static final LruCache<String, Long> throttledKeys = new LruCache<>(EVENT_CACHE_LIMIT);

    public static synchronized boolean allowOnce(String matchKey) {
        if (TextUtils.isEmpty(matchKey)) {
            return true;
        }
        // LruCache.get also marks the key as recently used, so keys that keep being checked stay
        // blocked.
        if (onceKeys.get(matchKey) != null) {
            return false;
        }
        onceKeys.put(matchKey, Boolean.TRUE);
        return true;
    }

    public static synchronized boolean allowWithinThreeMinutes(String key, ReportCategory category) {
        // An empty key becomes "<empty>" and is throttled like any other key, unlike
        // allowThrottled, where an empty key always passes.
        String displayKey = buildDisplayKey(key, category);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Long last = timedEvents.get(displayKey);
        // For example, with last at 1000 and now at 181000, the gap of 180000 equals
        // THREE_MINUTES, so the event passes. A rejected call leaves the stored time unchanged, so
        // the window counts from the last allowed event.
        if (last == null || safeElapsed(elapsedRealtime, last.longValue()) >= THREE_MINUTES) {
            timedEvents.put(displayKey, Long.valueOf(elapsedRealtime));
            return true;
        }
        return false;
    }

    public static synchronized boolean allowThrottled(String key, ReportCategory category) {
        String throttleKey = buildKey(key, category);
        if (TextUtils.isEmpty(throttleKey)) {
            return true;
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Long last = throttledKeys.get(throttleKey);
        if (last == null || safeElapsed(elapsedRealtime, last.longValue()) >= TEN_MINUTES) {
            throttledKeys.put(throttleKey, Long.valueOf(elapsedRealtime));
            return true;
        }
        return false;
    }

    private static String buildDisplayKey(String key, ReportCategory category) {
        if (TextUtils.isEmpty(key)) {
            key = "<empty>";
        }
        // A null category becomes -1, which gives a key such as "login|-1".
        return key + "|" + (category == null ? -1 : category.getValue());
    }

    private static String buildKey(String key, ReportCategory category) {
        if (TextUtils.isEmpty(key)) {
            // The empty result tells allowThrottled to skip throttling.
            return "";
        }
        return key + "|" + (category == null ? -1 : category.getValue());
    }

    // A clock that appears to run backwards counts as an unlimited gap.
    private static long safeElapsed(long now, long last) {
        if (now >= last) {
            return now - last;
        }
        return Long.MAX_VALUE;
    }
}
