package com.netease.nimlib.log.file.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Path and file helpers of the file log.
 */
public final class LogPathUtil {

    /**
     * Whether a line reached its file, and the error when it did not.
     */
    public static final class AppendResult {
        private final boolean success;
        private final Throwable error;

        private AppendResult(boolean success, Throwable error) {
            this.success = success;
            this.error = error;
        }

        public boolean isSuccess() {
            return success;
        }

        public Throwable getError() {
            return error;
        }
    }

    private LogPathUtil() {
    }

    /**
     * The file's path in dir; null when either part is empty.
     */
    public static String buildLogPath(String dir, String fileName) {
        return buildPath(dir, fileName);
    }

    public static String buildPath(String dir, String fileName) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * The name up to its first dot: "nim_sdk.log" gives "nim_sdk".
     */
    public static String extractPrefix(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        int dot = fileName.indexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * A dot that is neither the first nor the last character starts an extension.
     */
    public static boolean hasExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1;
    }

    public static String getNameWithoutExtension(String name) {
        return hasExtension(name) ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /**
     * Without the dot; "" when there is none.
     */
    public static String getExtension(String name) {
        return hasExtension(name) ? name.substring(name.lastIndexOf('.') + 1) : "";
    }

    /**
     * Creates the file and its folders when missing. Null when it cannot be created.
     */
    public static File createFile(String path) throws IOException {
        File file = new File(path);
        if (file.isFile()) {
            return file;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return null;
        }
        return file.createNewFile() || file.isFile() ? file : null;
    }

    /**
     * Appends the line and a line break in UTF-8.
     */
    public static AppendResult appendLine(String line, String path) {
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            return new AppendResult(true, null);
        } catch (Throwable t) {
            return new AppendResult(false, t);
        }
    }

    public static void writeToFile(String line, String path) {
        appendLine(line, path);
    }

    /**
     * For a log without a rolling writer: a file over maxFileSize keeps its newest half, and the
     * other files of its folder are deleted, oldest first, while the folder is over maxDirSize.
     */
    public static void shrinkLogs(String path, int maxFileSize, int maxDirSize) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.length() > maxFileSize) {
            keepTail(file, maxFileSize / 2);
        }
        File[] files = file.getParentFile() == null ? null : file.getParentFile().listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.isFile() ? f.length() : 0;
        }
        java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File f : files) {
            if (total <= maxDirSize) {
                return;
            }
            if (f.isFile() && !f.equals(file)) {
                long length = f.length();
                if (f.delete()) {
                    total -= length;
                }
            }
        }
    }

    private static void keepTail(File file, long keep) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            byte[] tail = new byte[(int) keep];
            raf.seek(raf.length() - keep);
            raf.readFully(tail);
            raf.setLength(0);
            raf.write(tail);
        } catch (IOException ignored) {
        }
    }
}
