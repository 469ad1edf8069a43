/*
 * The SDK's logger facade: static calls by tag. The SDK's start (init) opens the file log in the
 * log folder (LogLocation, kept by LogLocationHolder) with two writers, a rolling file log
 * (nim_sdk.log) and a mapped log (nim_sdk_ui.mlog), and every line goes to both. Before the start,
 * lines go to the Android log.
 */
package com.netease.nimlib.log.file.core;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.storage.PathResolver;
import com.netease.nimlib.argcheck.storage.PathType;
import com.netease.nimlib.log.debug.LogDesensitizer;
import com.netease.nimlib.log.file.FileLogWriter;
import com.netease.nimlib.log.file.LogBase;
import com.netease.nimlib.log.file.LogLocation;
import com.netease.nimlib.log.file.MappedLog;

public final class Logger2 {

    /**
     * The tag of the calls that give none.
     */
    private static final String DEFAULT_TAG = "NIM";

    private static volatile LogBase[] writers;

    private Logger2() {
    }

    /**
     * Opens the file log once; later calls do nothing. The folder is PathResolver's log folder,
     * classified by LogLocation against the app's storage; an external folder falls back to the
     * app's cacheDir/nim/log when it cannot be written.
     */
    public static synchronized void init(Context context) {
        if (writers != null) {
            return;
        }
        String logDir = PathResolver.resolvePath(PathType.TYPE_LOG);
        LogLocation location = LogLocation.create(context, logDir, logDir);
        FileLogWriter fileLog = new FileLogWriter(location);
        fileLog.configure(location.getLogPath(), "nim_sdk.log", Log.DEBUG, 0, 0, true, null);
        MappedLog mappedLog = new MappedLog();
        mappedLog.configure(location.getLogPath(), "nim_sdk_ui.mlog", Log.DEBUG, 0, 0, true, null);
        writers = new LogBase[]{fileLog, mappedLog};
    }

    /**
     * True when the process is the app's own (its name is the package name), or when the name is
     * unknown.
     */
    public static boolean isMainProcess() {
        Context context = SdkConfig.getContext();
        String processName = Application.getProcessName();
        return context == null || processName == null || processName.equals(context.getPackageName());
    }

    /**
     * Details (full field values) are logged only while the SDK's console log is on.
     */
    public static boolean isDebugEnabled() {
        return LogDesensitizer.isSdkConsoleLogEnabled();
    }

    public static boolean isLoggable() {
        return isDebugEnabled();
    }

    public static boolean isEnabled() {
        return isDebugEnabled();
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    public static void debug(String msg) {
        log(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    /**
     * Callers check isDebugEnabled first.
     */
    public static void detail(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void info(String msg) {
        log(Log.INFO, DEFAULT_TAG, msg, null);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    /**
     * A line that is always kept in the file: it is written at info level.
     */
    public static void f(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void warn(String msg) {
        log(Log.WARN, DEFAULT_TAG, msg, null);
    }

    public static void warn(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }

    public static void error(String msg, Throwable t) {
        log(Log.ERROR, DEFAULT_TAG, msg, t);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }

    public static void logError(String msg) {
        log(Log.ERROR, DEFAULT_TAG, msg, null);
    }

    /**
     * Returns the length of the line logged; 0 for none.
     */
    public static int log(int priority, String tag, String msg, Throwable t) {
        if (msg == null) {
            return 0;
        }
        LogBase[] current = writers;
        if (current == null) {
            return Log.println(priority, tag, t == null ? msg : msg + '\n' + Log.getStackTraceString(t));
        }
        for (LogBase writer : current) {
            writer.log(priority, tag, msg, t);
        }
        return msg.length();
    }
}
