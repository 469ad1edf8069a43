/*
 * Appends a value to a log line and writes it.
 */
package logging;

import com.netease.nimlib.log.file.core.Logger2;

public final class LogConcat {

    private LogConcat() {
    }

    public static void appendAndLog(StringBuilder builder, long value, String tag) {
        Logger2.d(tag, builder.append(value).toString());
    }
}
