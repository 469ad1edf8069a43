package util;

import com.netease.nimlib.log.file.core.Logger2;

/**
 * Log helpers outlined from the SDK's code: each builds one line and logs it at debug level.
 */
public final class BuilderUtil {
    private BuilderUtil() {
    }

    /** Whether a file is at path (false for null). */
    public static boolean exists(String path) {
        return com.netease.nimlib.net.media.cache.ImageCache.exists(path);
    }

    public static void logFlag(String msg, String tag, boolean value) {
        Logger2.debug(tag, msg + value);
    }

    public static void logInt(int value, String msg, String tag) {
        Logger2.debug(tag, msg + value);
    }

    /** Logs the four texts joined. */
    public static void logJoined(String first, String second, String third, String fourth, String tag) {
        Logger2.debug(tag, first + second + third + fourth);
    }

    /** Starts a text: the prefix, the flag, then the suffix. */
    public static StringBuilder newBuilder(String prefix, String suffix, boolean value) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static void logMessage(String prefix, String value, String tag) {
        Logger2.debug(tag, prefix + value);
    }
}
