/*
 * Decides where logs go from a requested path, a root path and the app Context. The internal
 * default is cacheDir/nim/log. A request is classified as internal, external or invalid, and it is
 * accepted only when it also lies under the root path. Otherwise the internal default is used. All
 * path comparisons use canonical paths.
 */
package com.netease.nimlib.log.file;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public final class LogLocation {
    // 日志存储类型：内/外部存储通过 Context API 判定。
    public enum StorageType {
        DEFAULT_INTERNAL,
        USER_INTERNAL,
        USER_EXTERNAL,
        INVALID_EXTERNAL,
    }

    /**
     * The chosen directory. defaultDir is the internal fallback, which FileLogWriter uses as its
     * configured directory.
     */
    private final String logPath;
    private final String defaultDir;
    private final StorageType type;
    private final boolean external;

    private LogLocation(String logPath, String defaultDir, StorageType type, boolean external) {
        this.logPath = logPath;
        this.defaultDir = defaultDir;
        this.type = type;
        this.external = external;
    }

    /**
     * Example: a request inside getExternalFilesDir(null), with rootPath being that same
     * directory, classifies as USER_EXTERNAL and is under the root, so logPath becomes rootDir and
     * external is true. The same request with an unrelated rootPath falls to fromPath(defaultDir).
     */
    public static LogLocation create(Context context, String requestPath, String rootPath) {
        String defaultDir = getInternalLogDir(context);
        // Null when rootPath is empty or relative. isExternalRoot then stays false, so rootDir is
        // non-null in every branch that uses it.
        String rootDir = toAbsolutePath(rootPath);
        // 关键路径收敛成 canonical 版本再比较，避免符号链接或 /../ 造成分类错误。
        String externalRoot = canonicalPath(rootPath);

        if (TextUtils.isEmpty(requestPath)) {
            // With no Context, defaultDir is null and the root directory is used instead.
            String absoluteDir = !TextUtils.isEmpty(defaultDir) ? defaultDir : rootDir;
            return new LogLocation(absoluteDir, defaultDir, StorageType.DEFAULT_INTERNAL, false);
        }
        String resolvedRequest = canonicalPath(requestPath);
        // A relative request resolves to null and is treated as invalid.
        if (TextUtils.isEmpty(resolvedRequest)) {
            return fromPath(defaultDir);
        }
        StorageType type = classifyLocation(context, resolvedRequest);
        boolean isExternalRoot =
            !TextUtils.isEmpty(externalRoot) && isUnderPath(resolvedRequest, externalRoot);
        if (type == StorageType.USER_INTERNAL) {
            // An internal request that is outside the root path is redirected to the default
            // directory.
            if (!isExternalRoot) {
                return new LogLocation(defaultDir, defaultDir, StorageType.DEFAULT_INTERNAL, false);
            }
            return new LogLocation(rootDir, defaultDir, StorageType.USER_INTERNAL, false);
        }
        if (type == StorageType.USER_EXTERNAL && isExternalRoot) {
            return new LogLocation(rootDir, defaultDir, StorageType.USER_EXTERNAL, true);
        }
        return fromPath(defaultDir);
    }

    public String getLogPath() {
        return logPath;
    }

    public String getDefaultDir() {
        return defaultDir;
    }

    public StorageType getType() {
        return type;
    }

    public boolean isExternal() {
        return external;
    }

    private static LogLocation fromPath(String defaultDir) {
        return new LogLocation(defaultDir, defaultDir, StorageType.INVALID_EXTERNAL, false);
    }

    private static String getInternalLogDir(Context context) {
        if (context == null) {
            return null;
        }
        try {
            File cacheDir = context.getCacheDir();
            if (cacheDir == null) {
                return null;
            }
            // 默认落到 cacheDir/nim/log
            return new File(cacheDir, "nim/log").getAbsolutePath();
        } catch (Throwable ignored) {

        }
        return null;
    }

    /**
     * Private app directories are checked first, then the external app directories, the primary
     * external storage and finally any mounted volume. A null Context or any thrown error gives
     * INVALID_EXTERNAL.
     */
    private static StorageType classifyLocation(Context context, String path) {
        if (context == null) {
            return StorageType.INVALID_EXTERNAL;
        }
        try {
            // 先判断是不是 App 私有目录，再判断是不是对外可见的外部目录。
            if (isUnder(path, context.getCacheDir()) || isUnder(path, context.getFilesDir())) {
                return StorageType.USER_INTERNAL;
            }
            if (isUnder(path, context.getExternalCacheDir())
                || isUnder(path, context.getExternalFilesDir(null))) {
                return StorageType.USER_EXTERNAL;
            }
            if (isUnderAny(path, context.getExternalCacheDirs())) {
                return StorageType.USER_EXTERNAL;
            }
            if (isUnderAny(path, context.getExternalFilesDirs(null))) {
                return StorageType.USER_EXTERNAL;
            }
            if (isUnder(path, Environment.getExternalStorageDirectory())) {
                return StorageType.USER_EXTERNAL;
            }
            // A path on a known storage volume gets a state other than MEDIA_UNKNOWN and is
            // counted as external.
            String resolvedState = Environment.getExternalStorageState(new File(path));
            if (!TextUtils.isEmpty(resolvedState) && !Environment.MEDIA_UNKNOWN.equals(resolvedState)) {
                return StorageType.USER_EXTERNAL;
            }
        } catch (Throwable ignored) {

        }
        return StorageType.INVALID_EXTERNAL;
    }

    private static boolean isUnderAny(String path, File[] parents) {
        if (parents == null) {
            return false;
        }
        for (File parent : parents) {
            if (isUnder(path, parent)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isUnder(String path, File parent) {
        return parent != null && isUnderPath(path, parent.getAbsolutePath());
    }

    /**
     * Either side being relative or empty gives false. Matching on the parent plus a separator
     * means "/a/log2" is not counted as under "/a/log".
     */
    private static boolean isUnderPath(String path, String parentPath) {
        String resolvedPath = canonicalPath(path);
        String resolvedParent = canonicalPath(parentPath);
        if (resolvedPath == null || resolvedPath.isEmpty()) {
            return false;
        }
        if (resolvedParent == null || resolvedParent.isEmpty()) {
            return false;
        }
        return resolvedPath.equals(resolvedParent)
            || resolvedPath.startsWith(resolvedParent + File.separator);
    }

    /**
     * Returns null for empty or relative input. When canonical resolution fails it keeps the
     * absolute path.
     */
    private static String canonicalPath(String path) {
        String resolvedPath = toAbsolutePath(path);
        if (TextUtils.isEmpty(resolvedPath)) {
            return null;
        }
        File file = new File(resolvedPath);
        try {
            return file.getCanonicalPath();
        } catch (IOException ignored) {

        }
        return resolvedPath;
    }

    /**
     * Relative paths are rejected rather than resolved against the working directory.
     */
    private static String toAbsolutePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isAbsolute()) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
