package perflog;

import com.netease.nimlib.log.file.core.Logger2;

/**
 * Log lines of how long the SDK's steps took.
 */
public final class PerfLog {

    private PerfLog() {
    }

    /**
     * "<what><elapsed> ms" under the tag.
     */
    public static void logElapsed(String what, long elapsedMillis, String tag) {
        Logger2.info(tag, what + elapsedMillis + " ms");
    }
}
