package com.netease.nimlib.log.file;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the time and the line of a log record: "yyyy-MM-dd HH:mm:ss.SSS tag: message", then the
 * stack trace of the throwable on the following lines.
 */
final class LogFormatter {

    private static final ThreadLocal<SimpleDateFormat> TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        }
    };

    private LogFormatter() {
    }

    static String formatTime(long time) {
        return TIME_FORMAT.get().format(new Date(time));
    }

    static String formatLine(String tag, String time, String message, Throwable throwable) {
        StringBuilder sb = new StringBuilder(time.length() + message.length() + 32);
        sb.append(time).append(' ').append(tag).append(": ").append(message);
        if (throwable != null) {
            sb.append('\n').append(Log.getStackTraceString(throwable));
        }
        return sb.toString();
    }
}
