/*
 * Deletes log files so that a directory, or a set of directories, stays within a size budget.
 * listLogFiles gathers files directly in a directory and one level down in subdirectories named
 * "nim_…". It accepts names that start with eight digits, plus a fixed set of SDK log names.
 * cleanFileInfos leaves out files on the keep list, then deletes files whose name date is at least
 * expireDays old. If the total still exceeds maxSize, it deletes oldest-first until the total
 * reaches the target. clean leaves kept files out of the total, while cleanFiles counts them.
 */
package com.netease.nimlib.log.file;

import android.text.TextUtils;
import android.util.Log;

import com.netease.nimlib.log.debug.LogDesensitizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

final class LogCleaner {
	private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

	/**
	 * A snapshot taken at listing. time is the millis parsed from the name's leading digits, or 0;
	 * index is the number after the unique id, or Integer.MIN_VALUE for plain SDK names.
	 */
	public static final class LogFileInfo {
		final File file;
		final long size;
		final long time;
		final int index;
		final boolean gzipped;

		public LogFileInfo(File file, long size, long time, int index, boolean gzipped) {
			this.file = file;
			this.size = size;
			this.time = time;
			this.index = index;
			this.gzipped = gzipped;
		}
	}

	/**
	 * 清理日志目录
	 *
	 * @param dir        日志目录
	 * @param maxSize    日志总大小
	 */
	public static void clean(File dir, long maxSize, long targetSize, int expireDays,
							 Set<String> keep) {
		if (dir == null || maxSize <= 0) {
			return;
		}

		// Kept files are excluded from the total here, so the budget applies only to files that
		// can be deleted.
		List<LogFileInfo> files = listLogFiles(dir);

		cleanFileInfos(files, maxSize, targetSize, expireDays, keep, false);
	}

	/**
	 * 清理多个日志目录
	 *
	 * @param dirs       日志目录
	 * @param maxSize    日志总大小
	 */
	public static void cleanFiles(List<File> dirs, long maxSize, long targetSize, int expireDays,
								  Set<String> keep) {
		if (dirs == null || dirs.isEmpty() || maxSize <= 0) {
			return;
		}

		// Deduplicates by canonical path, falling back to absolute, so a directory listed twice is
		// not scanned twice and its files are not counted twice.
		List<File> uniqueDirs = uniqueFiles(dirs);
		if (uniqueDirs.isEmpty()) {
			return;
		}

		ArrayList<LogFileInfo> infos = new ArrayList<>();
		for (File dir : uniqueDirs) {
			infos.addAll(listLogFiles(dir));
		}

		// Kept files count toward the total here, so they use up budget even though they are never
		// deleted.
		cleanFileInfos(infos, maxSize, targetSize, expireDays, keep, true);
	}

	private static void cleanFileInfos(List<LogFileInfo> files, long maxSize, long targetSize,
									   int expireDays, Set<String> keep,
									   boolean countKeepInTotal) {
		if (files == null || files.isEmpty()) {
			return;
		}

		Set<String> keepPaths = toAbsolutePaths(keep);
		ArrayList<LogFileInfo> cleanList = new ArrayList<>();
		long total = 0;
		for (LogFileInfo file : files) {
			// Both sides are absolute paths, because toAbsolutePaths normalises the keep set.
			boolean keepFile = keepPaths.contains(file.file.getAbsolutePath());
			if (!keepFile || countKeepInTotal) {
				total += file.size;
			}
			if (!keepFile) {
				cleanList.add(file);
			}
		}

		// With nothing deletable the method returns, even if the total is over budget.
		if (cleanList.isEmpty()) {
			return;
		}

		// The expiry pass removes deleted entries from cleanList and subtracts their sizes before
		// the size check.
		total = deleteExpired(cleanList, expireDays, total);
		if (!cleanList.isEmpty()) {
			if (total <= maxSize) {
				return;
			}

			// 清理到目标大小，未指定或大于上限时清理到上限
			long finalTarget = (targetSize > 0 && targetSize <= maxSize) ? targetSize : maxSize;
			// Oldest first by name time, then by index. Plain SDK files and unparsable dates have
			// time 0, so they sort ahead of dated files.
			Collections.sort(cleanList, new Comparator<LogFileInfo>() {
				@Override
				public int compare(LogFileInfo l1, LogFileInfo l2) {
					if (l1.time < l2.time) {
						return -1;
					}
					if (l1.time > l2.time) {
						return 1;
					}
					return l1.index - l2.index;
				}
			});
			// For example, with maxSize 100, target 60 and total 130, files are deleted until the
			// total is at most 60. A failed delete leaves the total unchanged and the loop moves
			// on.
			for (LogFileInfo file : cleanList) {
				if (total <= finalTarget) {
					return;
				}

				if (file.file != null && file.file.exists() && file.file.delete()) {
					total -= file.size;
				} else if (file.file != null && LogDesensitizer.isSdkConsoleLogEnabled()) {
					Log.w("LogCleaner", "delete log file failed: " + file.file.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Expects eight digits, then any chars up to a '.', then a unique id, then optionally ".index"
	 * and ".ext". For example, "12345678.abc.3.gz" yields uniqueId abc, index 3 and gzipped true.
	 */
	private static LogFileInfo parseFileInfo(File file) {
		String name = file.getName();
		if (TextUtils.isEmpty(name) || name.length() < 10) {
			return null;
		}
		String datePart = name.substring(0, 8);
		if (!isDigits(datePart)) {
			return null;
		}
		// The search starts at position 8, so extra characters may sit between the digits and the
		// first dot.
		int dotIndex = name.indexOf('.', 8);
		if (dotIndex < 0) {
			return null;
		}
		String rest = name.substring(dotIndex + 1);
		if (TextUtils.isEmpty(rest)) {
			return null;
		}
		String uniqueId;
		int dotIndex2 = rest.indexOf('.');
		if (dotIndex2 >= 0) {
			uniqueId = rest.substring(0, dotIndex2);
		} else {
			uniqueId = rest;
		}
		if (TextUtils.isEmpty(uniqueId)) {
			return null;
		}
		int index = 0;
		String extension = "";
		if (dotIndex2 >= 0) {
			String indexAndExt = rest.substring(dotIndex2 + 1);
			if (!TextUtils.isEmpty(indexAndExt)) {
				int dotIndex3 = indexAndExt.indexOf('.');
				String indexPart = indexAndExt;
				if (dotIndex3 >= 0) {
					indexPart = indexAndExt.substring(0, dotIndex3);
					extension = indexAndExt.substring(dotIndex3 + 1);
				}
				if (!TextUtils.isEmpty(indexPart)) {
					try {
						// A non-numeric index part falls back to 0.
						index = Integer.parseInt(indexPart);
					} catch (NumberFormatException ignored) {
						index = 0;
					}
				}
			}
		}
		boolean gzipped = "gz".equalsIgnoreCase(extension);
		long time = parseDate(datePart);
		return new LogFileInfo(file, file.length(), time, index, gzipped);
	}

	/**
	 * Time 0 exempts these files from expiry and places them first in the oldest-first size pass.
	 */
	private static LogFileInfo buildPlainFileInfo(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		String name = file.getName();
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		if (!isLogFileName(name)) {
			return null;
		}
		return new LogFileInfo(file, file.length(), 0L, Integer.MIN_VALUE, false);
	}

	private static boolean isLogFileName(String name) {
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		// Accepts the exact SDK log names or those names followed by "_mapped" and anything after.
		return name.equals("nim_sdk.log")
				|| name.equals("nim_sdk_ui.mlog")
				|| name.equals("nim_sdk_push.mlog")
				|| name.startsWith("nim_sdk.log_mapped")
				|| name.startsWith("nim_sdk_ui.mlog_mapped")
				|| name.startsWith("nim_sdk_push.mlog_mapped");
	}

	private static boolean isDigits(String value) {
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			if (!Character.isDigit(value.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A parse failure gives 0, which deleteExpired skips.
	 */
	private static long parseDate(String datePart) {
		try {
			return RollingLogFile.dateFormat.get().parse(datePart).getTime();
		} catch (Exception ignored) {
			return 0L;
		}
	}

	private static boolean isNimDir(File dir) {
		String name = dir.getName();
		return !TextUtils.isEmpty(name) && name.startsWith("nim_");
	}

	/**
	 * Only files at the top level and directly inside "nim_" subdirectories are collected. Deeper
	 * nesting and other subdirectories are ignored, and an unlistable directory yields an empty
	 * list.
	 */
	private static List<LogFileInfo> listLogFiles(File dir) {
		ArrayList<LogFileInfo> files = new ArrayList<>();
		File[] children = dir.listFiles();
		if (children == null) {
			return files;
		}
		for (File child : children) {
			if (child == null) {
				continue;
			}
			if (child.isDirectory()) {
				if (!isNimDir(child)) {
					continue;
				}
				File[] logs = child.listFiles();
				if (logs == null) {
					continue;
				}
				for (File log : logs) {
					if (!log.isFile()) {
						continue;
					}
					// The dated-name parse is tried first; otherwise the fixed SDK names are
					// checked.
					LogFileInfo info = parseFileInfo(log);
					if (info != null) {
						files.add(info);
						continue;
					}
					LogFileInfo plain = buildPlainFileInfo(log);
					if (plain != null) {
						files.add(plain);
					}
				}
			} else if (child.isFile()) {
				LogFileInfo info = parseFileInfo(child);
				if (info != null) {
					files.add(info);
				} else {
					LogFileInfo plain = buildPlainFileInfo(child);
					if (plain != null) {
						files.add(plain);
					}
				}
			}
		}
		return files;
	}

	private static List<File> uniqueFiles(List<File> files) {
		if (files == null || files.isEmpty()) {
			return Collections.emptyList();
		}
		HashSet<String> seen = new HashSet<>();
		ArrayList<File> result = new ArrayList<>();
		for (File file : files) {
			if (file == null) {
				continue;
			}
			String key;
			try {
				key = file.getCanonicalPath();
			} catch (Exception ignored) {
				key = file.getAbsolutePath();
			}
			if (seen.add(key)) {
				result.add(file);
			}
		}
		return result;
	}

	/**
	 * Empty entries are skipped; relative paths are resolved by File.getAbsolutePath against the
	 * working directory.
	 */
	private static Set<String> toAbsolutePaths(Set<String> paths) {
		if (paths == null || paths.isEmpty()) {
			return Collections.emptySet();
		}
		HashSet<String> result = new HashSet<>();
		for (String path : paths) {
			if (TextUtils.isEmpty(path)) {
				continue;
			}
			result.add(new File(path).getAbsolutePath());
		}
		return result;
	}

	/**
	 * Age comes from the name date, not the file's modification time. For example, expireDays 7
	 * gives 604800000 ms; the int is widened before the multiply, so the product is computed as
	 * long.
	 */
	private static long deleteExpired(List<LogFileInfo> files, int expireDays, long total) {
		if (expireDays <= 0 || files.isEmpty()) {
			return total;
		}
		long now = System.currentTimeMillis();
		long expireMs = expireDays * ONE_DAY_MILLIS;
		// The loop iterates over a copy because files.remove inside a loop over files would throw
		// ConcurrentModificationException.
		List<LogFileInfo> snapshot = new ArrayList<>(files);
		for (LogFileInfo file : snapshot) {
			if (file == null || file.file == null || file.time <= 0) {
				continue;
			}
			if (now - file.time < expireMs) {
				continue;
			}
			// Entries that fail to delete stay in the list, so the size pass tries them again.
			if (file.file.exists() && file.file.delete()) {
				total -= file.size;
				files.remove(file);
			} else if (LogDesensitizer.isSdkConsoleLogEnabled()) {
				Log.w("LogCleaner", "delete expired log file failed: " + file.file.getAbsolutePath());
			}
		}
		return total;
	}
}
