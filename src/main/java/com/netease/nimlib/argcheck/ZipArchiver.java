/*
 * Writes files and directory trees into a ZIP file and reports, per source, whether it was
 * written, failed with a cause, or written only in part with a warning. createZip passes each
 * source to addSource. addSource rejects missing, linked or unsafe-named sources, copies regular
 * files through writeSourceFile and walks directories with writeDirectory. After the listed
 * sources, an optional EntryCreator sees copies of the results so far and may return one last
 * source; if that source fails, the whole call throws ZipProcessException. Problems found before
 * an entry is started are recorded in the result, while errors after an entry has begun are thrown
 * as EntryWriteException.
 */
package com.netease.nimlib.argcheck;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipArchiver {
    /**
     * An existing file at zipFile is overwritten. A null source list is allowed and yields an
     * archive holding only what the creator adds. Any exception escaping the try closes the stream
     * without calling finish.
     */
    public static ZipResult createZip(List<ZipSource> sources, String zipFile, EntryCreator creator) throws Exception {
        final List<ZipSource> writtenEntries = new ArrayList<>();
        final List<ZipSource> failedEntries = new ArrayList<>();
        // Causes are keyed by the ZipSource object itself, by reference, so two sources with equal
        // fields keep separate causes.
        final Map<ZipSource, Throwable> failureCauses = new IdentityHashMap<>();
        final List<ZipSource> partialEntries = new ArrayList<>();
        final Map<ZipSource, Throwable> warningCauses = new IdentityHashMap<>();
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            if (sources != null) {
                for (ZipSource siz : sources) {
                    addSource(siz, zos, writtenEntries, failedEntries, failureCauses, partialEntries, warningCauses);
                }
            }
            if (creator != null) {
                // The creator gets copies of the lists and maps, so nothing it does to them
                // changes the state still being filled here.
                ZipSource finalSize = creator.create(new ZipResult(
                        new ArrayList<>(writtenEntries),
                        new ArrayList<>(failedEntries),
                        new IdentityHashMap<>(failureCauses),
                        new ArrayList<>(partialEntries),
                        new IdentityHashMap<>(warningCauses)));
                if (finalSize != null) {
                    // The failure count is recorded so that a failure of this one source can be
                    // detected by the list growing. Only this final source makes the whole call
                    // throw when it is rejected or unreadable.
                    int failedBeforeFinalSize = failedEntries.size();
                    try {
                        addSource(finalSize, zos, writtenEntries, failedEntries, failureCauses, partialEntries, warningCauses);
                    } catch (Exception e) {
                        throw new ZipProcessException(e);
                    }
                    if (failedEntries.size() > failedBeforeFinalSize) {
                        throw new ZipProcessException(failureCauses.get(finalSize));
                    }
                }
            }
            // finish writes the ZIP central directory before the try-with-resources closes the
            // stream.
            zos.finish();
        }
        // The returned result holds the same lists and maps that were filled above, not copies.
        return new ZipResult(writtenEntries, failedEntries, failureCauses, partialEntries, warningCauses);
    }

    // Only a failure to open the file is returned; write errors are thrown.
    private static Throwable writeFileEntry(File entryFile, String entryName, ZipOutputStream zos) throws Exception {
        // An open failure is returned as a value so writeDirectory can count it and skip the file.
        // Once putNextEntry has run, any error is thrown instead, because the archive then holds a
        // started entry.
        BufferedInputStream opened;
        try {
            opened = new BufferedInputStream(new FileInputStream(entryFile));
        } catch (Exception e) {
            return e;
        }
        try (BufferedInputStream bis = opened) {
            zos.putNextEntry(new ZipEntry(entryName));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
            }
            zos.closeEntry();
        }
        return null;
    }

    private static String withTrailingSlash(String entryName) {
        // For example, "docs" becomes "docs/" and "docs/" is left unchanged. A trailing slash
        // marks a directory entry in ZIP.
        return entryName.endsWith("/") ? entryName : entryName + "/";
    }

    // A link resolves differently when only its parent directory is made canonical.
    private static boolean isSymbolicLink(File entryFile) {
        if (entryFile == null || entryFile.getParentFile() == null) {
            return false;
        }
        try {
            // Canonicalizing only the parent resolves any links above the file. The full canonical
            // path then differs from this path only when the last name is itself a link. For
            // example, if /a/b points to /c/d, /c/d is compared with /a/b and the result is true.
            File canonicalDir = entryFile.getParentFile().getCanonicalFile();
            File canonicalFile = new File(canonicalDir, entryFile.getName());
            return !canonicalFile.getCanonicalFile().equals(canonicalFile.getAbsoluteFile());
        } catch (IOException e) {
            // A file with no parent, or one whose path cannot be resolved, is treated as not being
            // a link.
            return false;
        }
    }

    private static boolean isSafeEntryPath(String path) {
        // The path is first normalized, so "a\..\b" becomes "a/../b" and is rejected by the "/../"
        // test. Empty names, "..", "../x", "x/./y" and "x/.." are rejected too.
        String normalizedPath = normalizePath(path);
        return !TextUtils.isEmpty(normalizedPath)
                && !normalizedPath.equals("..")
                && !normalizedPath.startsWith("../")
                && !normalizedPath.contains("/../")
                && !normalizedPath.contains("/./")
                && !normalizedPath.endsWith("/..")
                && !normalizedPath.startsWith("/");
    }

    /**
     * Pairs a file with its entry name. expectedLength, lastModified and canonicalPath are the
     * caller's snapshot of the file. The two-argument constructor passes -1 and null, which makes
     * checkSource skip all checks and lets the whole current file be copied.
     */
    public static final class ZipSource {
        public ZipSource(File file, String entryName) {
            this(file, entryName, -1L, -1L, null);
        }

        public ZipSource(File file, String entryName, long expectedLength, long lastModified, String canonicalPath) {
            this.file = file;
            this.entryName = entryName;
            this.expectedLength = expectedLength;
            this.lastModified = lastModified;
            this.canonicalPath = canonicalPath;
        }

        public File getFile() {
            return file;
        }

        public String getEntryName() {
            return entryName;
        }

        private final File file;
        private final String entryName;
        private final long expectedLength;
        private final long lastModified;
        private final String canonicalPath;
        /**
         * Set by checkSource when the file is now longer than expectedLength; only the recorded
         * length is written in that case.
         */
        private boolean grown;

        public boolean isGrown() {
            return grown;
        }


    }

    /**
     * Results of one createZip call. Each source is in either succeeded or failed, and a directory
     * in succeeded may also be in partial.
     */
    public static final class ZipResult {
        private final List<ZipSource> succeeded;
        private final List<ZipSource> failed;
        private final Map<ZipSource, Throwable> failureCauses;
        private final List<ZipSource> partial;
        private final Map<ZipSource, Throwable> warningCauses;

        private ZipResult(List<ZipSource> succeeded, List<ZipSource> failed, Map<ZipSource, Throwable> failureCauses, List<ZipSource> partial, Map<ZipSource, Throwable> warningCauses) {
            this.succeeded = succeeded;
            this.failed = failed;
            this.failureCauses = failureCauses;
            this.partial = partial;
            this.warningCauses = warningCauses;
        }

        public List<ZipSource> getSucceeded() {
            return succeeded;
        }

        public List<ZipSource> getFailed() {
            return failed;
        }

        /**
         * Returns null for a source that did not fail.
         */
        public Throwable getFailureCause(ZipSource source) {
            return failureCauses.get(source);
        }

        public List<ZipSource> getPartial() {
            return partial;
        }

        public Throwable getWarningCause(ZipSource source) {
            return warningCauses.get(source);
        }
    }

    public static final class ZipProcessException extends Exception {
        private ZipProcessException(Throwable error) {
            super(error);
        }
    }

    public static final class EntryWriteException extends Exception {
        private final ZipSource source;

        private EntryWriteException(ZipSource source, Throwable error) {
            // A null source gives a message ending in an empty entry name.
            super("ZIP entry write failed: " + (source == null ? "" : source.getEntryName()), error);
            this.source = source;
        }

        public ZipSource getSource() {
            return source;
        }
    }

    /**
     * path is the entry name that file would get inside the archive.
     */
    public static final class QueuedFile {
        final File file;
        final String path;

        public QueuedFile(File file, String path) {
            this.file = file;
            this.path = path;
        }

    }

    /**
     * written is true once at least one entry was added. error summarizes skipped paths, and both
     * can be set together.
     */
    public static final class WriteResult {
        final boolean written;
        final IOException error;

        public WriteResult(boolean written, IOException error) {
            this.written = written;
            this.error = error;
        }
    }

    public interface EntryCreator {
        ZipSource create(ZipResult result);
    }

    /**
     * A null item is ignored and recorded nowhere. Rejected items are listed as failed without
     * anything being written. Exceptions while walking a directory are wrapped with the item, so
     * the caller can tell which source broke the archive.
     */
    private static void addSource(ZipSource item, ZipOutputStream zos, List<ZipSource> successEntries, List<ZipSource> failEntries, Map<ZipSource, Throwable> failureCauses, List<ZipSource> partialEntries, Map<ZipSource, Throwable> warningCauses) throws Exception {
        if (item == null) {
            return;
        }
        if (item.getFile() == null
                || !item.getFile().exists()
                || isSymbolicLink(item.getFile())
                || TextUtils.isEmpty(item.getEntryName())
                || !isSafeEntryPath(item.getEntryName())) {
            failEntries.add(item);
            failureCauses.put(item, new IOException("source unavailable, symbolic, or unsafe ZIP entry"));
            return;
        }
        // Regular files take the single-file path; everything else that passed the checks above is
        // walked as a directory.
        if (item.getFile().isFile()) {
            writeSourceFile(item, zos, successEntries, failEntries, failureCauses);
            return;
        }
        WriteResult result;
        try {
            result = writeDirectory(item.getFile(), normalizePath(item.getEntryName()), zos);
        } catch (Exception e) {
            throw new EntryWriteException(item, e);
        }
        // A directory counts as succeeded if anything was written, even when some paths were
        // skipped. In that case it is also listed as partial, with the skip summary as its
        // warning.
        if (result.written) {
            successEntries.add(item);
            if (result.error != null) {
                partialEntries.add(item);
                warningCauses.put(item, result.error);
            }
            return;
        }
        failEntries.add(item);
        // The fallback keeps the recorded cause non-null when no skip summary exists.
        failureCauses.put(item, result.error != null ? result.error : new IOException("ZIP directory entry not written"));
    }

    private static void writeSourceFile(ZipSource source, ZipOutputStream zos, List<ZipSource> successEntries, List<ZipSource> failEntries, Map<ZipSource, Throwable> failureCauses) throws Exception {
        BufferedInputStream opened;
        try {
            // If the file cannot be opened, it is recorded as failed without throwing, since
            // nothing has been written to the archive yet.
            opened = new BufferedInputStream(new FileInputStream(source.getFile()));
        } catch (Exception e) {
            failEntries.add(source);
            failureCauses.put(source, e);
            return;
        }
        try (BufferedInputStream bis = opened) {
            Throwable error;
            try {
                // Check errors, including thrown ones, become recorded failures because no entry
                // has been started yet.
                error = checkSource(source);
            } catch (Exception e) {
                error = e;
            }
            if (error != null) {
                failEntries.add(source);
                failureCauses.put(source, error);
                return;
            }
            // The entry name is normalized the same way isSafeEntryPath checked it: backslashes
            // become slashes and leading slashes are removed.
            zos.putNextEntry(new ZipEntry(normalizePath(source.getEntryName())));
            byte[] buffer = new byte[8192];
            if (source.expectedLength < 0L) {
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    zos.write(buffer, 0, len);
                }
            } else {
                // Write exactly the recorded length, even if the file has grown since.
                long remaining = source.expectedLength;
                while (remaining > 0L) {
                    // For example, with 10000 bytes remaining, this reads at most 8192 bytes and
                    // then at most 1808, so bytes appended after the snapshot are never copied.
                    int maxReadSize = (int) Math.min(buffer.length, remaining);
                    int len = bis.read(buffer, 0, maxReadSize);
                    if (len < 0) {
                        throw new IOException("source shortened while writing ZIP entry");
                    }
                    // A zero-length read writes nothing and simply tries again.
                    if (len == 0) {
                        continue;
                    }
                    zos.write(buffer, 0, len);
                    remaining -= len;
                }
            }
            zos.closeEntry();
            successEntries.add(source);
        } catch (Exception e) {
            // From here on the archive may hold a half-written entry, so the failure is thrown
            // instead of recorded.
            throw new EntryWriteException(source, e);
        }
    }

    // Checks the file against the recorded length, modification time and canonical path.
    private static Throwable checkSource(ZipSource source) {
        // The flag is cleared on every check, so a value left from an earlier call cannot remain.
        source.grown = false;
        if (source.expectedLength < 0L) {
            return null;
        }
        File file = source.getFile();
        if (file == null || !file.exists() || !file.isFile()) {
            return new IOException("source disappeared before ZIP write");
        }
        // The canonical path is compared only when one was recorded.
        if (!TextUtils.isEmpty(source.canonicalPath)
                && !TextUtils.equals(source.canonicalPath, canonicalPathOf(file))) {
            return new IOException("source canonical path changed before ZIP write");
        }
        long currentLength = file.length();
        if (currentLength < source.expectedLength) {
            return new IOException("source shortened before ZIP write");
        }
        // With expectedLength 100: a file now 90 bytes long fails. A 100-byte file with a
        // different timestamp fails. A 120-byte file passes with grown set, and its timestamp is
        // not compared.
        if (currentLength == source.expectedLength
                && source.lastModified >= 0L
                && file.lastModified() != source.lastModified) {
            return new IOException("source modified without length change before ZIP write");
        }
        source.grown = currentLength > source.expectedLength;
        return null;
    }

    /**
     * Walks the tree depth-first with an explicit stack. Each unsafe, vanished or unreadable path
     * is skipped and counted, and only the first reason is kept. Directories are tracked by
     * canonical path so that each is expanded at most once. Every path must resolve to the root or
     * a path under it.
     */
    private static WriteResult writeDirectory(File directory, String entryPath, ZipOutputStream zos) throws Exception {
        Deque<QueuedFile> stack = new ArrayDeque<>();
        Set<String> visitedDirectories = new HashSet<>();
        String normalizedDirectoryPath = entryPath;
        String rootPath = canonicalPathOf(directory);
        int errorCount = 0;
        String firstError = null;
        IOException exception = null;
        boolean written = false;
        stack.push(new QueuedFile(directory, normalizedDirectoryPath));
        while (!stack.isEmpty()) {
            QueuedFile current = stack.pop();
            File queuedFile = current.file;
            if (queuedFile == null || !queuedFile.exists()) {
                errorCount++;
                if (firstError == null) {
                    firstError = "disappeared:" + current.path;
                }
                continue;
            }
            if (isSymbolicLink(queuedFile)) {
                errorCount++;
                if (firstError == null) {
                    firstError = "symbolic_link:" + current.path;
                }
                continue;
            }
            String canonicalPath = canonicalPathOf(queuedFile);
            // The separator is required, so with root /data/x a path under /data/xy does not count
            // as inside it.
            if (!isUnderRoot(canonicalPath, rootPath)) {
                errorCount++;
                if (firstError == null) {
                    firstError = "outside_root:" + current.path;
                }
                continue;
            }
            if (queuedFile.isFile()) {
                // A file that cannot be opened is skipped and counted. Errors while writing it
                // propagate to addSource.
                Throwable readError = writeFileEntry(queuedFile, current.path, zos);
                if (readError != null) {
                    errorCount++;
                    if (firstError == null) {
                        firstError = "read_failed:" + current.path;
                    }
                    continue;
                }
            } else if (queuedFile.isDirectory()) {
                // add returns false when this canonical directory was already expanded, which
                // stops loops.
                if (!visitedDirectories.add(canonicalPath)) {
                    errorCount++;
                    if (firstError == null) {
                        firstError = "directory_cycle:" + current.path;
                    }
                    continue;
                }
                // listFiles returns null when the directory cannot be read.
                File[] subFiles = queuedFile.listFiles();
                if (subFiles == null) {
                    errorCount++;
                    if (firstError == null) {
                        firstError = "read_failed:" + current.path;
                    }
                    continue;
                }
                // An empty directory becomes a single entry with a trailing slash, such as
                // "logs/empty/". A non-empty directory gets no entry of its own, only its children
                // do.
                if (subFiles.length == 0) {
                    zos.putNextEntry(new ZipEntry(withTrailingSlash(current.path)));
                    zos.closeEntry();
                    written = true;
                    continue;
                }
                // Pushed in reverse so that children are popped in listing order.
                for (int i = subFiles.length - 1; i >= 0; i--) {
                    File subFile = subFiles[i];
                    stack.push(new QueuedFile(subFile, withTrailingSlash(current.path) + subFile.getName()));
                }
                continue;
            } else {
                errorCount++;
                if (firstError == null) {
                    firstError = "directory_cycle:" + current.path;
                }
                continue;
            }
            // Reached only after a file entry was written successfully.
            written = true;
        }
        if (errorCount != 0) {
            // For example: "skipped 2 unsafe or unreadable ZIP path(s),
            // first=symbolic_link:logs/link".
            exception = new IOException("skipped " + errorCount + " unsafe or unreadable ZIP path(s), first=" + firstError);
        }
        return new WriteResult(written, exception);
    }

    private static String normalizePath(String path) {
        // Null becomes an empty string, which isSafeEntryPath rejects. "\\a\\b" becomes "a/b".
        if (path == null) {
            return "";
        }
        String normalized = path.replace("\\", "/");
        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        return normalized;
    }

    private static String canonicalPathOf(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            // If the path cannot be resolved, the absolute path is used, so callers always get a
            // non-null string to compare.
            return file.getAbsolutePath();
        }
    }

    private static boolean isUnderRoot(String target, String root) {
        // An empty target or root never counts as inside.
        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(root)) {
            return false;
        }
        return target.equals(root) || target.startsWith(root + File.separator);
    }
}
