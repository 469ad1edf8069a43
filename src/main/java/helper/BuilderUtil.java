/*
 * Log lines built from a message, a flag and a tag.
 */
package helper;

import com.netease.nimlib.log.file.core.Logger2;

public final class BuilderUtil {

    private BuilderUtil() {
    }

    public static void logFlag(String message, String tag, boolean flag) {
        Logger2.debug(tag, message + flag);
    }

    public static void logWithInt(int value, String message, String tag) {
        Logger2.debug(tag, message + value);
    }
}
