/*
 * Writes log lines through a RollingLogFile placed in a subdirectory named from the log file name
 * under the configured directory, and can move to a second directory once when writes fail.
 * configure runs initPaths, which resets state, builds the directories and the writer, and then
 * hands old files to the writer. onEnabledChanged initializes the writer and trims. Each writeLine
 * goes through openLogFile and falls into appendOrFallback on failure. The inherited logPath, the
 * writer and the directory fields are shared by all of these paths. Two elapsed-time gates,
 * nextCheckTime for storage-error reports and nextRetryTime for fallback attempts, limit how often
 * each runs.
 */
package com.netease.nimlib.log.file;

import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.nimlib.LogFlags;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.StringUtils;
import com.netease.nimlib.argcheck.storage.PathResolver;
import com.netease.nimlib.argcheck.storage.PathType;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.log.file.util.LogPathUtil;
import com.netease.nimlib.report.ReportHelper;
import com.netease.nimlib.report.model.ReportCategory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class FileLogWriter extends LogBase {
    /**
     * 3 minutes, or 180000 ms. It is used both as the gap between storage-error reports and as the
     * wait before another fallback attempt.
     */
    private static final long RETRY_INTERVAL = TimeUnit.MINUTES.toMillis(3);

    /**
     * May be null (no-argument constructor). In that case no storage error is reported,
     * needsMigration stays false and configuredDir is null, so the fallback path can never run.
     */
    private final LogLocation location;
    private final boolean registerGlobal;
    /**
     * Elapsed-time value before which appendOrFallback does nothing. resetState and switchWriter
     * set it back to 0 so the next failure can retry at once.
     */
    private long nextRetryTime;
    RollingLogFile writer;
    /**
     * Report throttle read and written only by tryAcquireCheckSlot. resetState does not clear it.
     */
    private long nextCheckTime;
    private File primaryDir;
    /**
     * The location's default directory; this is the target of the fallback switch.
     */
    private File configuredDir;
    /**
     * Starts equal to primaryDir. isRecoverable treats "still equal to primaryDir" as "not
     * switched yet", and switchWriter moves it to configuredDir.
     */
    private File fallbackDir;
    private LogConfig logConfig;
    /**
     * True only for an external location whose directory differs from the primary one. It also
     * makes trimLogs clean both directories.
     */
    private boolean needsMigration;
    /**
     * Set once by a successful fallback. It blocks further fallback until configure runs again.
     */
    private boolean switched;
    private File rootDir;
    private File logDir;
    private String logSubDir;
    private String logPrefix;
    private RollingLogFile.FileOpenResult lastResult;
    private LogPathUtil.AppendResult lastAppendResult;

    public FileLogWriter() {
        this(null, true);
    }

    @Override
    public void close() {

    }

    public void onLogFileChanged() {

    }

    /**
     * Dedupes by canonical path and falls back to the absolute path as the key when canonical
     * resolution fails. A null file is ignored.
     */
    private void addUniqueFile(List<File> out, Set<String> seen, File file) {
        try {
            if (file == null) {
                return;
            }
            if (seen.add(file.getCanonicalPath())) {
                out.add(file);
            }
        } catch (IOException e) {
            // 容错：无法解析规范路径时退回绝对路径
            if (seen.add(file.getAbsolutePath())) {
                out.add(file);
            }
        }
    }

    /**
     * Builds the sibling "_mapped" name: "nim_sdk.log" gives "nim_sdk_mapped.log", "app" gives
     * "app_mapped", and "x_mapped.log" gives null so the suffix is never doubled. It also returns
     * null when there is no parent directory or the name is empty.
     */
    private File toMappedFile(File src) {
        if (src == null) {
            return null;
        }
        File dir = src.getParentFile();
        if (dir == null) {
            return null;
        }
        String fullName = src.getName();
        if (TextUtils.isEmpty(fullName)) {
            return null;
        }

        // 解析扩展名，避免重复追加 *_mapped
        String name = fullName;
        String ext = "";
        int dot = fullName.lastIndexOf('.');
        // A dot at index 0 or at the end does not count as an extension: ".log" gives
        // ".log_mapped" and "a." gives "a._mapped".
        if (dot > 0 && dot < fullName.length() - 1) {
            name = fullName.substring(0, dot);
            ext = fullName.substring(dot);
        }
        if (name.endsWith("_mapped")) {
            return null;
        }
        return new File(dir, name + "_mapped" + ext);
    }

    private void addWithMapped(List<File> out, Set<String> seen, File original) {
        if (original == null) {
            return;
        }
        addUniqueFile(out, seen, original);
        addUniqueFile(out, seen, toMappedFile(original));
    }

    /**
     * Only the direct parent is compared, so files in nested subdirectories of logDir do not count
     * as inside it.
     */
    private boolean isInLogDir(File file) {
        if (file == null || logDir == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent == null) {
            return false;
        }
        try {
            return parent.getCanonicalFile().equals(logDir.getCanonicalFile());
        } catch (IOException e) {
            return parent.equals(logDir);
        }
    }

    /**
     * Collects the file at buildPath(dir, fileName), the process-specific well-known names and the
     * "_mapped" twin of each. Every existing regular file that is neither the current file nor
     * directly inside logDir is passed to writer.moveLegacyFile. It needs writer and logDir set,
     * which is why initPaths calls it last.
     */
    private void deleteStaleLogs(String dir, String fileName) {
        if (writer == null || logDir == null) {
            return;
        }
        File rootDir = new File(dir);
        if (!rootDir.exists()) {
            return;
        }
        // Absolute path of the file the writer currently uses. It is skipped even if the
        // isInLogDir check fails.
        String keep = new File(logDir, writer.getCurrentFileName()).getAbsolutePath();

        Set<String> seen = new HashSet<>();
        List<File> files = new ArrayList<>();
        addWithMapped(files, seen, new File(LogPathUtil.buildPath(dir, fileName)));
        // The main process checks nim_sdk.log only when file logging is on. Other processes always
        // check it together with the two .mlog names.
        if (Logger2.isMainProcess()) {
            if (LogFlags.isFileLogEnabled()) {
                // 仅当开启文件日志时才检查 nim_sdk.log
                addWithMapped(files, seen, new File(rootDir, "nim_sdk.log"));
            }
        } else {
            addWithMapped(files, seen, new File(rootDir, "nim_sdk.log"));
            addWithMapped(files, seen, new File(rootDir, "nim_sdk_ui.mlog"));
            addWithMapped(files, seen, new File(rootDir, "nim_sdk_push.mlog"));
        }
        int size = files.size();
        for (int i = 0; i < size; i++) {
            File file = files.get(i);
            if (file == null || !file.exists() || !file.isFile()) {
                continue;
            }
            if (file.getAbsolutePath().equals(keep) || isInLogDir(file)) {
                continue;
            }
            writer.moveLegacyFile(file);
        }
    }

    /**
     * Maps a failed result to a reason string for appendOrFallback. Unlike reportStorageError,
     * ROTATE_FAILED collapses into "create_file_failed" here, and null or any other error gives
     * "storage_unavailable".
     */
    private String errorReason(RollingLogFile.FileOpenResult result) {
        if (result == null) {
            return "storage_unavailable";
        }
        RollingLogFile.RollError error = result.error;
        if (error == RollingLogFile.RollError.CREATE_DIRECTORY_FAILED) {
            return "create_dir_failed";
        }
        if (error == RollingLogFile.RollError.CREATE_FILE_FAILED || error == RollingLogFile.RollError.ROTATE_FAILED) {
            return "create_file_failed";
        }
        return "storage_unavailable";
    }

    /**
     * Sends at most one storage report per RETRY_INTERVAL, and only for a failed or null result
     * when a location exists. The category and reason follow the error, and any other error keeps
     * kStorageUnavailable. Exceptions from reporting are swallowed so a report can never break a
     * log write.
     */
    private void reportStorageError(RollingLogFile.FileOpenResult result) {
        if (location == null) {
            return;
        }
        if (result != null && result.succeeded) {
            return;
        }
        // Checked after the success test so that successful results do not use up the throttle
        // slot.
        if (!tryAcquireCheckSlot()) {
            return;
        }
        ReportCategory category = ReportCategory.kStorageUnavailable;
        String path = logPath;
        String reason = "storage_unavailable";
        Throwable cause = null;
        if (result != null) {
            // An empty result path is replaced by the current logPath so the report always names
            // some file.
            path = TextUtils.isEmpty(result.path) ? logPath : result.path;
            cause = result.cause;
            if (result.error == RollingLogFile.RollError.CREATE_DIRECTORY_FAILED) {
                category = ReportCategory.kCreateDirectory;
                reason = "create_dir_failed";
            } else if (result.error == RollingLogFile.RollError.CREATE_FILE_FAILED) {
                category = ReportCategory.kCreate;
                reason = "create_file_failed";
            } else if (result.error == RollingLogFile.RollError.ROTATE_FAILED) {
                category = ReportCategory.kMove;
                reason = "rotate_failed";
            }
        }
        try {
            ReportHelper.report(category, path, reason, cause);
        } catch (Throwable ignored) {

        }
    }

    /**
     * Leaves writer, logDir and rootDir to the caller. nextCheckTime is kept, so the report
     * throttle spans repeated configure calls.
     */
    private void resetState() {
        this.primaryDir = null;
        this.configuredDir = null;
        this.fallbackDir = null;
        this.logSubDir = null;
        this.logPrefix = null;
        this.logConfig = null;
        this.needsMigration = false;
        this.switched = false;
        this.nextRetryTime = 0L;
    }

    private LogConfig loadLogConfig() {
        return LogConfig.fromContext(SdkConfig.getContext());
    }

    /**
     * Synchronized so that the read-then-set of nextCheckTime is atomic across writer threads. For
     * example, a call at 10000 ms returns true and moves the gate to 190000. A call at 100000
     * returns false, and one at 190000 returns true again.
     */
    private synchronized boolean tryAcquireCheckSlot() {
        long now = currentElapsedTime();
        if (now < nextCheckTime) {
            return false;
        }
        nextCheckTime = now + RETRY_INTERVAL;
        return true;
    }

    /**
     * Null on either side returns false. This makes isRecoverable fail while fallbackDir or
     * primaryDir is unset.
     */
    private boolean isSameFile(File a, File b) {
        if (a == null || b == null) {
            return false;
        }
        try {
            return a.getCanonicalFile().equals(b.getCanonicalFile());
        } catch (IOException e) {
            return a.getAbsolutePath().equals(b.getAbsolutePath());
        }
    }

    /**
     * Relocation applies only to an external location whose default directory, after canonical
     * resolution, differs from the directory configure received.
     */
    private boolean needsRelocation(File primary, File configured) {
        if (location == null || !location.isExternal()) {
            return false;
        }
        if (primary == null || configured == null) {
            return false;
        }
        return !isSameFile(primary, configured);
    }

    private File getConfiguredDir() {
        if (location == null || TextUtils.isEmpty(location.getDefaultDir())) {
            return null;
        }
        return new File(location.getDefaultDir());
    }

    /**
     * With no logSubDir the root itself is used. Both initPaths and the fallback writer go through
     * this, so the two directories share the same subdirectory layout.
     */
    private File resolveSubDir(File root) {
        if (TextUtils.isEmpty(logSubDir)) {
            return root;
        }
        return new File(root, logSubDir);
    }

    /**
     * Order matters: state is reset first, and logDir must be set before createWriter and
     * deleteStaleLogs use it. An empty dir or fileName leaves writer null, so configure passes the
     * original arguments to the base class.
     */
    private void initPaths(String dir, String fileName) {
        resetState();
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            writer = null;
            logDir = null;
            rootDir = null;
            return;
        }
        // A file name with no usable prefix still gets the writer prefix "log".
        logPrefix = LogPathUtil.extractPrefix(fileName);
        if (TextUtils.isEmpty(logPrefix)) {
            logPrefix = "log";
        }
        logSubDir = LogFileNames.sanitize(fileName);
        File primary = new File(dir);
        primaryDir = primary;
        // Setting fallbackDir to the primary directory is what later lets isRecoverable allow a
        // switch.
        fallbackDir = primary;
        configuredDir = getConfiguredDir();
        rootDir = primary;
        logDir = resolveSubDir(primary);
        logConfig = loadLogConfig();
        // Computed before createWriter because trimLogs, which the writer's later callbacks can
        // reach, reads it.
        needsMigration = needsRelocation(primary, configuredDir);
        writer = createWriter(logDir, logPrefix, logConfig);
        deleteStaleLogs(dir, fileName);
    }

    // 带位置信息的构造函数，后续用于处理外部存储迁移和回退
    public FileLogWriter(LogLocation location) {
        this(location, true);
    }

    public FileLogWriter(LogLocation location, boolean registerGlobal) {
        this.location = location;
        this.registerGlobal = registerGlobal;
    }

    /**
     * Publishes the location first, then builds paths. When a writer exists, the base class
     * receives logDir and the writer's current file name instead of the caller's dir and fileName.
     */
    @Override
    public void configure(String dir, String fileName, int size, int days, int flush, boolean compress, LogEnabler enabler) {
        if (registerGlobal) {
            LogLocationHolder.setLocation(location);
        }

        initPaths(dir, fileName);
        if (writer == null || logDir == null) {
            super.configure(dir, fileName, size, days, flush, compress, enabler);
            return;
        }
        super.configure(logDir.getAbsolutePath(),
            writer.getCurrentFileName(), size, days, flush, compress, enabler);
    }

    /**
     * With a writer, a successful initialize updates logPath and trims even when logging is
     * disabled, and the file is opened only when enabled. A failure is only reported. Without a
     * writer, enabling shrinks the existing logPath using the base class limits.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
        if (writer != null) {
            lastResult = writer.initialize();
            if (lastResult != null && lastResult.succeeded && !TextUtils.isEmpty(lastResult.path)) {
                logPath = lastResult.path;
                if (enabled) {
                    openLogFile();
                }
                trimLogs();
            } else {
                reportStorageError(lastResult);
            }
            return;
        }
        if (enabled) {
            LogPathUtil.shrinkLogs(logPath, maxFileSize, maxDirSize);
            info("Log", "shrink log success");
        }
    }

    /**
     * Empty or null lines are dropped. Each line first passes through openLogFile, which may roll
     * or move the file, and then is appended to logPath.
     */
    @Override
    public void writeLine(String line) {
        if (TextUtils.isEmpty(line)) {
            return;
        }
        RollingLogFile.FileOpenResult result = openLogFile();
        // When writer is null, openLogFile reports success with the current logPath. If logPath is
        // empty here, appendOrFallback receives "storage_unavailable", finds nothing recoverable
        // and drops the line without any report.
        if (result == null || !result.succeeded || TextUtils.isEmpty(logPath)) {
            reportStorageError(result);
            // The fallback is given the path the writer tried if it has one, otherwise the old
            // logPath.
            appendOrFallback(line,
                result != null && !TextUtils.isEmpty(result.path) ? result.path : logPath,
                errorReason(result),
                result == null ? null : result.cause);
            return;
        }
        lastAppendResult = LogPathUtil.appendLine(line, logPath);
        if (lastAppendResult != null && lastAppendResult.isSuccess()) {
            return;
        }
        // The open succeeded but the append did not. The reason "append_failed" makes a kWrite
        // report even when no fallback is possible.
        appendOrFallback(line, logPath, "append_failed", lastAppendResult == null ? null : lastAppendResult.getError());
    }

    /**
     * With no writer it builds a success result around the current logPath without touching
     * storage. Otherwise it asks the writer to prepare and, on success, adopts a changed path: it
     * updates logPath, calls the hook and trims. On an unchanged path it trims only when the
     * writer ran its cleanup. The result is returned and stored in lastResult even when it failed.
     */
    public RollingLogFile.FileOpenResult openLogFile() {
        if (writer == null) {
            lastResult = RollingLogFile.FileOpenResult.success(logPath, false, false);
            return lastResult;
        }
        lastResult = writer.prepareForWrite();
        if (lastResult != null && lastResult.succeeded && !TextUtils.isEmpty(lastResult.path)) {
            if (!TextUtils.equals(logPath, lastResult.path)) {
                logPath = lastResult.path;
                onLogFileChanged();
                trimLogs();
                return lastResult;
            }
            if (lastResult.cleanupRan && shouldRefresh()) {
                trimLogs();
            }
        }
        return lastResult;
    }

    /**
     * Always true here. A subclass can override it to skip the trim that follows a writer cleanup.
     */
    public boolean shouldRefresh() {
        return true;
    }

    /**
     * Uses the stored LogConfig or a fresh one. A maxBytes of zero or less turns trimming off. The
     * target is maxBytes times trimRatio, so 100 MB with a ratio of 0.8 trims down toward 80 MB.
     * The current logPath is always protected from deletion.
     */
    public void trimLogs() {
        List<File> logFiles = collectLogFiles();
        if (logFiles.isEmpty()) {
            return;
        }
        LogConfig config = this.logConfig != null ? this.logConfig
            : LogConfig.fromContext(SdkConfig.getContext());
        long maxBytes = config.getMaxTotalBytes();
        if (maxBytes <= 0) {
            return;
        }
        long targetBytes = (long) (maxBytes * config.trimRatio);

        Set<String> protectedPaths = new HashSet<>();
        if (!TextUtils.isEmpty(logPath)) {
            protectedPaths.add(new File(logPath).getAbsolutePath());
        }
        // With migration active, both directories are cleaned together as one set. Otherwise only
        // the first collected directory is cleaned.
        if (needsMigration && logFiles.size() > 1) {
            LogCleaner.cleanFiles(logFiles, maxBytes, targetBytes, config.maxAgeDays, protectedPaths);
            return;
        }
        LogCleaner.clean(logFiles.get(0), maxBytes, targetBytes, config.maxAgeDays, protectedPaths);
    }

    /**
     * Returns directory roots, not logDir subdirectories. When needsMigration is true, primaryDir
     * and configuredDir are both non-null, because needsRelocation requires both.
     */
    private List<File> collectLogFiles() {
        List<File> result = new ArrayList<>();
        if (needsMigration) {
            addIfNotNull(result, primaryDir);
            addIfNotNull(result, configuredDir);
        }
        if (result.isEmpty()) {
            addIfNotNull(result, resolveLogDir());
        }
        return result;
    }

    private void addIfNotNull(List<File> list, File file) {
        if (file != null) {
            list.add(file);
        }
    }

    /**
     * The order is fallbackDir, then rootDir, then the resolver's log path, which is reached only
     * when initPaths got an empty dir or fileName. It returns null when the resolver path is
     * empty.
     */
    private File resolveLogDir() {
        if (fallbackDir != null) {
            return fallbackDir;
        }
        if (rootDir != null) {
            return rootDir;
        }
        String defaultLogPath = PathResolver.resolvePath(PathType.TYPE_LOG);
        if (StringUtils.isEmpty(defaultLogPath)) {
            return null;
        }
        return new File(defaultLogPath);
    }

    /**
     * Public factory for both the primary writer and the fallback writer, so a subclass can
     * substitute its own RollingLogFile.
     */
    public RollingLogFile createWriter(File dir, String prefix, LogConfig config) {
        return new RollingLogFile(dir, prefix, config);
    }

    // 写入失败时尝试切换到配置目录，失败后按间隔重试
    private void appendOrFallback(String line, String nativePath, String reason, Throwable error) {
        // Without a possible fallback, only append failures are reported here. Open failures were
        // already reported by reportStorageError.
        if (!isRecoverable(nativePath)) {
            if ("append_failed".equals(reason)) {
                reportEventWithType(nativePath, ReportCategory.kWrite, reason, error);
            }
            return;
        }
        long now = currentElapsedTime();
        if (now < nextRetryTime) {
            return;
        }
        // configuredDir is non-null here because isRecoverable checked it. The new writer uses the
        // same subdirectory and prefix as the primary one.
        RollingLogFile externalWriter = createWriter(resolveSubDir(configuredDir), logPrefix, logConfig);
        lastResult = externalWriter.initialize();
        if (lastResult == null || !lastResult.succeeded || TextUtils.isEmpty(lastResult.path)) {
            reportStorageError(lastResult);
            reportEvent(nativePath, false, errorReason(lastResult),
                lastResult == null ? null : lastResult.cause);
            // Either failure below arms the retry gate, so the next attempt waits RETRY_INTERVAL.
            setRetryAfter(now);
            return;
        }
        lastAppendResult = LogPathUtil.appendLine(line, lastResult.path);
        if (lastAppendResult == null || !lastAppendResult.isSuccess()) {
            reportEventWithType(lastResult.path, ReportCategory.kWrite, "append_failed",
                lastAppendResult == null ? null : lastAppendResult.getError());
            reportEvent(nativePath, false, "append_failed",
                lastAppendResult == null ? null : lastAppendResult.getError());
            setRetryAfter(now);
            return;
        }
        // Only a line that was actually written to the new file causes the switch. The success
        // report carries the reason that started the fallback.
        switchWriter(externalWriter, lastResult.path);
        reportEvent(nativePath, true, reason, error);
    }

    /**
     * Allows a fallback only when migration is needed, no switch has happened yet, a writer and a
     * configured directory exist, fallbackDir still equals primaryDir and a native path is known.
     */
    private boolean isRecoverable(String nativePath) {
        if (!needsMigration || switched) {
            return false;
        }
        if (writer == null || configuredDir == null || !isSameFile(fallbackDir, primaryDir)) {
            return false;
        }
        return !TextUtils.isEmpty(nativePath);
    }

    /**
     * Points every directory field at configuredDir so that trimLogs, resolveLogDir and later
     * writes all follow the new location. It also flags LogLocationHolder so other readers can see
     * the move.
     */
    private void switchWriter(RollingLogFile newWriter, String newPath) {
        fallbackDir = configuredDir;
        rootDir = configuredDir;
        logDir = resolveSubDir(configuredDir);
        writer = newWriter;
        logPath = newPath;
        switched = true;
        nextRetryTime = 0L;
        LogLocationHolder.markChanged();
        onLogFileChanged();
        trimLogs();
    }

    private void setRetryAfter(long now) {
        nextRetryTime = now + RETRY_INTERVAL;
    }

    /**
     * Uses time since boot, which does not change with wall-clock adjustments. It is public, so a
     * subclass can supply its own clock to both gates.
     */
    public long currentElapsedTime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Reporting failures are swallowed so they can never reach the log-writing caller.
     */
    private void reportEvent(String path, boolean success, String reason, Throwable error) {
        try {
            ReportHelper.report(path, success, reason, error);
        } catch (Throwable ignored) {

        }
    }

    private void reportEventWithType(String path, ReportCategory category, String reason, Throwable error) {
        try {
            ReportHelper.report(category, path, reason, error);
        } catch (Throwable ignored) {

        }
    }
}
