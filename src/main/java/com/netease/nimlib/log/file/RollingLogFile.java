/*
 * Keeps one active log file per day in logDir, named date.name. A full file is renamed to
 * date.name.N and optionally gzipped, and old or excess files are deleted. initialize creates the
 * directory and active file, compresses earlier uncompressed base files, restores today's highest
 * archive index and forces a cleanup. prepareForWrite, called before writes, switches the date,
 * rotates at maxFileBytes and throttles cleanup to once a minute unless forced. currentDate,
 * currentFilePath, archiveIndex and lastCheckMillis persist across calls. parseLogFile flags the
 * file at currentFilePath as active, and cleanup always skips it. moveLegacyFile moves outside
 * files into logDir, adding _N on name clashes.
 */
package com.netease.nimlib.log.file;

import android.text.TextUtils;
import android.util.Log;

import com.netease.nimlib.log.debug.LogDesensitizer;
import com.netease.nimlib.log.file.util.LogPathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/**
 * 滚动日志文件管理器
 *
 * 命名规则：{yyyyMMdd}.{name}[.{index}][.gz]
 *
 * 兼容迁移：
 * - moveLegacyFile 会将日志目录外的旧文件移动到日志目录中，重名时追加序号
 */
final class RollingLogFile {


	private static final String TAG = "LogRolling";

	/**
	 * A day length used to round file ages to whole days in deleteExpired.
	 */
	private static final long dayMillis = TimeUnit.DAYS.toMillis(1);
	/**
	 * Minimum interval between unforced cleanups in runCleanup.
	 */
	private static final long minuteMillis = TimeUnit.MINUTES.toMillis(1);
	/**
	 * One formatter per thread, because SimpleDateFormat keeps mutable state. The default time
	 * zone makes date strings and parsed millis follow local day boundaries.
	 */
	static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
		SimpleDateFormat createFormat() {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
			format.setTimeZone(TimeZone.getDefault());
			return format;
		}

		@Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}
	};

	// 日志目录
	private final File logDir;
	// 日志文件名称
	private final String logName;
	// 滚动日志配置
	private final LogConfig config;
	// 单卷最大字节数
	private final long maxFileBytes;
	// 日志配额
	private final long maxTotalBytes;
	// 日志裁剪目标值
	private final long trimTargetBytes;
	// 保留天数
	private final int maxAgeDays;
	// 是否压缩
	private final boolean compressArchives;
	// 日志日期
	private String currentDate;
	// 当前路径
	private String currentFilePath;
	// 归档索引
	private int archiveIndex;
	// 上次巡检
	private long lastCheckMillis;

	/**
	 * An empty name becomes "log", and a null config falls back to a new LogConfig, which is then
	 * normalized.
	 */
	public RollingLogFile(File logDir, String logName, LogConfig config) {
		this.logDir = logDir;
		this.logName = TextUtils.isEmpty(logName) ? "log" : logName;
		LogConfig normalized = config == null ? new LogConfig() : config.copy();
		this.config = normalized.normalize();
		// Both limits are floored: a single file is at least 1 byte, and the quota is never below
		// one file's size.
		this.maxFileBytes = Math.max(1L, this.config.getMaxFileSize());
		this.maxTotalBytes = Math.max(maxFileBytes, this.config.getMaxTotalSize());
		// The trim target is quota × trimRatio, e.g. 100 MB × 0.8 = 80 MB. A ratio that yields
		// zero, a negative value or more than the quota falls back to the quota itself.
		long target = (long) (maxTotalBytes * this.config.trimRatio);
		if (target > maxTotalBytes || target <= 0) {
			target = Math.min(maxTotalBytes, (long) (maxTotalBytes * 1.0f));
		}
		this.trimTargetBytes = target;
		this.maxAgeDays = this.config.maxAgeDays;
		this.compressArchives = this.config.compress;
		// Computed early so getCurrentFileName and failure results have a path before initialize
		// runs.
		this.currentDate = currentDateString();
		// 计算当前路径
		File file = new File(logDir, toLogFileName(currentDate));
		this.currentFilePath = file.getAbsolutePath();
		this.archiveIndex = 0;
	}

	private static String currentDateString() {
		return dateFormat.get().format(new Date());
	}

	public String getCurrentFileName() {
		return toLogFileName(currentDate);
	}

	public FileOpenResult initialize() {
		currentDate = currentDateString();
		currentFilePath = new File(logDir, toLogFileName(currentDate)).getAbsolutePath();
		// 创建日志目录
		OperationResult result = ensureDirectory();
		if (!result.succeeded) {
			return FileOpenResult.failure(currentFilePath, false, result.error, result.cause, false);
		}
		// 创建日志文件
		result = createActiveFile();
		if (!result.succeeded) {
			return FileOpenResult.failure(currentFilePath, false, result.error, result.cause, false);
		}
		// Compression runs before findMaxIndex. Today's archives, including .gz ones, are then
		// counted so numbering continues: with .3 and .5.gz present, the next rotation writes .6.
		compressStaleFiles();
		archiveIndex = findMaxIndex(currentDate);
		// Forced, so the throttle does not skip the first cleanup.
		boolean cleanupPerformed = runCleanup(true);
		return FileOpenResult.success(currentFilePath, false, cleanupPerformed);
	}

	/**
	 * 在写入前确保当前日志文件可用，必要时触发日期切换/滚动/清理
	 *
	 * @return 打开结果
	 */
	public FileOpenResult prepareForWrite() {
		// 创建日志目录
		OperationResult result = ensureDirectory();
		if (!result.succeeded) {
			return FileOpenResult.failure(currentFilePath, false, result.error, result.cause, false);
		}
		boolean rolled = false;
		boolean cleanupPerformed = false;
		String today = currentDateString();
		if (!TextUtils.equals(today, currentDate)) {
			// Runs before currentFilePath is reassigned, because it compresses the previous day's
			// active file through that path.
			compressLeftover();
			currentDate = today;
			currentFilePath = new File(logDir, toLogFileName(currentDate)).getAbsolutePath();
			result = createActiveFile();
			if (!result.succeeded) {
				return FileOpenResult.failure(currentFilePath, true, result.error, result.cause, false);
			}
			// Indexes restart from whatever archives already exist for the new date.
			archiveIndex = findMaxIndex(currentDate);
			cleanupPerformed = runCleanup(true);
			rolled = true;
		}
		File currentFile = new File(currentFilePath);
		// File.length() is 0 for a missing file, so a missing file never triggers rotation.
		if (currentFile.length() >= maxFileBytes) {
			result = rotateFile(currentFile);
			if (result.succeeded) {
				result = createActiveFile();
				if (!result.succeeded) {
					return FileOpenResult.failure(currentFilePath, true, result.error, result.cause, false);
				}
				// Forced regardless of the one-minute throttle, after a new archive appears.
				runCleanup(true);
				cleanupPerformed = true;
				rolled = true;
			} else {
				// After a failed rotation, this yields a success only if the file now measures
				// below the limit. Otherwise it returns null and the failure below is reported.
				FileOpenResult emptyFileResult = openIfNotFull(currentFile);
				if (emptyFileResult != null) return emptyFileResult;
				return FileOpenResult.failure(currentFilePath, false, result.error, result.cause, false);
			}
		} else if (!cleanupPerformed) {
			// Only the throttled cleanup runs when neither a date change nor a rotation happened.
			cleanupPerformed = runCleanup(false);
		}
		return FileOpenResult.success(currentFilePath, rolled, cleanupPerformed);
	}

	/**
	 * 日期切换时压缩旧的活动日志文件（如需）
	 */
	private void compressLeftover() {
		// A no-op when compression is off. Only non-empty files that are not already .gz are
		// archived.
		if (compressArchives && !TextUtils.isEmpty(currentFilePath)) {
			File file = new File(currentFilePath);
			if (file.exists() && file.isFile() && !file.getName().endsWith(".gz") && file.length() > 0) {
				archiveFile(file);
			}
		}
	}

	/**
	 * 当前日志文件满了后的滚动重命名
	 */
	private OperationResult rotateFile(File currentFile) {
		// Tries two names, bumping archiveIndex each time, so a clashing name is skipped: index 2
		// tries .3 and then .4. If both fail, index 2 is restored. A move that returns false with
		// no exception still counts, leaving lastError possibly null.
		Throwable lastError = null;
		int originIndex = archiveIndex;
		final int maxRetry = 2;
		for (int i = 0; i < maxRetry; i++) {
			archiveIndex++;
			File archiveFile = new File(logDir, buildArchiveName(currentDate, archiveIndex));
			try {
				if (moveFile(currentFile, archiveFile)) {
					// If compression fails, the uncompressed archive is kept and any partial .gz
					// is removed.
					if (compressArchives) {
						File compressed = new File(logDir, archiveFile.getName() + ".gz");
						if (gzipFile(archiveFile, compressed)) {
							// 压缩成功后删除原始文件
							if (!archiveFile.delete()) {
								logWarning("delete uncompressed archive failed: " + archiveFile.getName());
							}
						} else if (compressed.exists() && !compressed.delete()) {
							logWarning("cleanup failed compressed archive: " + compressed.getName());
						}
					}
					// 归档后更新当前路径（指向新的active）
					currentFilePath = new File(logDir, toLogFileName(currentDate)).getAbsolutePath();
					return OperationResult.success();
				}
			} catch (Throwable e) {
				lastError = e;
			}
		}
		archiveIndex = originIndex;
		RollError finalError = RollError.ROTATE_FAILED;
		logErrorWithCause("rotate failed: " + currentFile.getName(), lastError);
		return OperationResult.failed(finalError, lastError);
	}

	/**
	 * 创建日志文件
	 */
	private OperationResult createActiveFile() {
		try {
			File activeFile = LogPathUtil.createFile(currentFilePath);
			// Succeeds only if the returned file is non-null and a regular file.
			if (activeFile != null && activeFile.isFile()) {
				return OperationResult.success();
			}
			String fileName = fileNameOf(currentFilePath);
			logError("create active log file failed: " + fileName);
			return OperationResult.failed(RollError.CREATE_FILE_FAILED, null);
		} catch (Throwable t) {
			String fileName = fileNameOf(currentFilePath);
			logErrorWithCause("create active log file failed: " + fileName, t);
			return OperationResult.failed(RollError.CREATE_FILE_FAILED, t);
		}
	}

	/**
	 * 获取当前日志文件的长度
	 */
	private long getCurrentFileLength() {
		File currentFile = TextUtils.isEmpty(currentFilePath) ? null : new File(currentFilePath);
		// A missing or unset current file counts as 0 bytes in the quota total.
		return (currentFile != null && currentFile.exists()) ? currentFile.length() : 0L;
	}

	/**
	 * Only regular files whose names match the naming scheme are returned. An unreadable or empty
	 * directory gives an empty list.
	 */
	private List<LogFileEntry> listLogFiles() {
		File[] files = logDir.listFiles();
		if (files == null || files.length == 0) {
			return new ArrayList<LogFileEntry>();
		}
		List<LogFileEntry> entries = new ArrayList<LogFileEntry>();
		for (File file : files) {
			if (file.isFile()) {
				LogFileEntry entry = parseLogFile(file);
				if (entry != null) {
					entries.add(entry);
				}
			}
		}
		return entries;
	}

	/**
	 * Gzips index-0 base files from other dates that were left uncompressed, for example after a
	 * process restart across a date change. Skips empty files and the active file.
	 */
	private void compressStaleFiles() {
		if (!compressArchives) return;
		File[] files = logDir.listFiles();
		if (files == null || files.length == 0) return;
		for (File file : files) {
			if (!file.isFile()) continue;
			LogFileEntry entry = parseLogFile(file);
			if (entry == null) continue;
			if (!entry.gzipped && !entry.active && entry.index == 0 && !TextUtils.equals(entry.date, currentDate)) {
				if (file.length() > 0) archiveFile(file);
			}
		}
	}

	/**
	 * 返回当前 basename
	 */
	private String toLogFileName(String date) {
		return date + "." + logName;
	}

	/**
	 * 构建归档文件名
	 */
	private String buildArchiveName(String date, int index) {
		// rotateFile increments archiveIndex before calling this, so archive indexes start at 1.
		return date + "." + logName + "." + index;
	}

	/**
	 * 通过文件命名规则解析文件信息
	 */
	private LogFileEntry parseLogFile(File file) {
		String name = file.getName();
		if (TextUtils.isEmpty(name) || name.length() < 10) {
			return null;
		}
		String date = name.substring(0, 8);
		if (!isDateString(date)) {
			return null;
		}
		String remain = name.substring(8);
		if (!remain.startsWith(".")) {
			return null;
		}
		remain = remain.substring(1);
		if (!remain.startsWith(logName)) {
			return null;
		}
		remain = remain.substring(logName.length());
		int index = 0;
		boolean gzipped = false;
		if (remain.startsWith(".")) {
			remain = remain.substring(1);
			String idxText = remain;
			String suffix = null;
			int dot = remain.indexOf('.');
			if (dot >= 0) {
				idxText = remain.substring(0, dot);
				suffix = remain.substring(dot + 1);
			}
			// "gz" directly after the name marks a compressed base file with index 0.
			if ("gz".equalsIgnoreCase(idxText) && suffix == null) {
				suffix = idxText;
			} else if (!TextUtils.isEmpty(idxText)) {
				try {
					index = Integer.parseInt(idxText);
				} catch (NumberFormatException e) {
					// A non-numeric index excludes the file: a prefix plus ".log.bak" returns
					// null.
					return null;
				}
			}
			gzipped = "gz".equalsIgnoreCase(suffix);
		}
		// Active status is plain equality between the absolute path and currentFilePath.
		boolean active = file.getAbsolutePath().equals(currentFilePath);
		LogFileEntry entry = new LogFileEntry(file, date, index, gzipped, active);
		entry.length = file.length();
		// An unparsable date yields 0, so such entries sort first for trimming.
		entry.dateMillis = parseDateMillis(entry.date);
		return entry;
	}

	private static boolean isDateString(String date) {
		if (TextUtils.isEmpty(date) || date.length() != 8) {
			return false;
		}
		for (int i = 0; i < date.length(); i++) {
			if (!Character.isDigit(date.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 压缩归档:最终保留的文件名
	 */
	private File archiveFile(File archiveFile) {
		// Returns the file that remains: the .gz on success, or the original when compression is
		// off or fails. A partial .gz is deleted on failure.
		if (!compressArchives) {
			return archiveFile;
		}
		File compressed = new File(archiveFile.getAbsolutePath() + ".gz");
		if (gzipFile(archiveFile, compressed)) {
			// 压缩成功后删除原始文件
			if (!archiveFile.delete()) {
				Log.w(TAG, "delete archive after compression failed: " + archiveFile.getAbsolutePath());
			}
			return compressed;
		}
		// 清理残留的压缩产物
		File leftover = compressed;
		if (leftover.exists() && !leftover.delete()) {
			Log.w(TAG, "cleanup failed compressed archive: " + leftover.getAbsolutePath());
		}
		return archiveFile;
	}

	/**
	 * Returns 0 when the directory is unreadable or has no entries for that date. Both plain and
	 * .gz archives count.
	 */
	private int findMaxIndex(String date) {
		File[] files = logDir.listFiles();
		if (files == null) {
			return 0;
		}
		int max = 0;
		for (File file : files) {
			if (!file.isFile()) continue;
			LogFileEntry entry = parseLogFile(file);
			if (entry == null) continue;
			if (TextUtils.equals(entry.date, date) && entry.index > max) {
				max = entry.index;
			}
		}
		return max;
	}

	/**
	 * Only when the file is below the limit, this refreshes archiveIndex, ensures the active file
	 * exists and runs a throttled cleanup. Otherwise it returns null.
	 */
	public FileOpenResult openIfNotFull(File currentFile) {
		if (currentFile.length() < maxFileBytes) {
			archiveIndex = findMaxIndex(currentDate);
			OperationResult result = createActiveFile();
			if (!result.succeeded) {
				return FileOpenResult.failure(currentFilePath, false, result.error, result.cause, false);
			}
			boolean cleanupPerformed = runCleanup(false);
			return FileOpenResult.success(currentFilePath, false, cleanupPerformed);
		}
		return null;
	}

	private boolean moveFile(File src, File dest) {
		// Tries rename first, falling back to copy then delete. If the delete fails, both copies
		// remain but true is still returned.
		if (src.renameTo(dest)) {
			return true;
		}
		boolean copied = copyFile(src, dest);
		// 复制成功后删除源文件
		if (copied && !src.delete()) {
			logError("delete src after copy failed: " + src.getName());
		}
		return copied;
	}

	private boolean copyFile(File src, File dest) {
		if (src == null || dest == null) {
			return false;
		}
		try {
			// Only IOException is turned into false. Other throwables propagate, for example into
			// rotateFile's catch.
			try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dest)) {
				byte[] buf = new byte[8 * 1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.flush();
				return true;
			}
		} catch (IOException e) {
			Log.e(TAG, "copy file failed", e);
			return false;
		}
	}

	private boolean gzipFile(File src, File dest) {
		try (FileInputStream in = new FileInputStream(src); GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(dest))) {
			byte[] buf = new byte[8 * 1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// finish() writes the gzip trailer before the streams close.
			out.finish();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "compress gzip failed", e);
			return false;
		}
	}

	private OperationResult ensureDirectory() {
		try {
			// The mkdirs result is ignored. isDirectory decides success, so a directory created
			// concurrently still counts.
			if (!logDir.exists()) {
				logDir.mkdirs();
			}
			if (logDir.isDirectory()) {
				return OperationResult.success();
			}
			logError("create log dir failed: " + logDir.getName());
			return OperationResult.failed(RollError.CREATE_DIRECTORY_FAILED, null);
		} catch (Throwable t) {
			logErrorWithCause("create log dir failed: " + logDir.getName(), t);
			return OperationResult.failed(RollError.CREATE_DIRECTORY_FAILED, t);
		}
	}

	/**
	 * These helpers print only when SDK console logging is on. Other messages in this class go to
	 * Log directly.
	 */
	private static void logError(String message) {
		if (LogDesensitizer.isSdkConsoleLogEnabled()) {
			Log.e(TAG, message);
		}
	}

	private static void logErrorWithCause(String message, Throwable throwable) {
		if (LogDesensitizer.isSdkConsoleLogEnabled()) {
			if (throwable == null) {
				Log.e(TAG, message);
			} else {
				Log.e(TAG, message, throwable);
			}
		}
	}

	private static void logWarning(String message) {
		if (LogDesensitizer.isSdkConsoleLogEnabled()) {
			Log.w(TAG, message);
		}
	}

	public void moveLegacyFile(File legacyFile) {
		if (legacyFile == null || !legacyFile.exists() || !legacyFile.isFile()) {
			return;
		}
		// Files already in logDir are left alone, compared by canonical path.
		if (isInLogDir(legacyFile)) {
			return;
		}
		OperationResult result = ensureDirectory();
		if (!result.succeeded) {
			return;
		}
		File dest = nextAvailableFile(legacyFile);
		if (dest == null || legacyFile.equals(dest)) {
			return;
		}
		// Rename is tried first, then copy. A failed copy removes the partial destination and
		// keeps the legacy file. A successful copy tries to delete the source.
		if (!legacyFile.renameTo(dest)) {
			if (!copyFile(legacyFile, dest)) {
				if (dest.exists() && !dest.delete()) {
					Log.w(TAG, "cleanup failed legacy dest: " + dest.getAbsolutePath());
				}
			} else {
				// 复制成功后尝试删除旧文件
				if (!legacyFile.delete()) {
					Log.w(TAG, "delete legacy file after copy failed: " + legacyFile.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * On a clash, appends _1, _2, … before the extension, e.g. app.log becomes app_1.log, then
	 * app_2.log. With no extension, no dot is added. Loops until a free name is found.
	 */
	private File nextAvailableFile(File legacyFile) {
		if (legacyFile == null) {
			return null;
		}
		File target = new File(logDir, legacyFile.getName());
		if (!target.exists()) {
			return target;
		}
		String prefix;
		String ext;
		prefix = LogPathUtil.getNameWithoutExtension(legacyFile.getName());
		ext = LogPathUtil.getExtension(legacyFile.getName());
		int idx = 1;
		while (true) {
			StringBuilder sb = new StringBuilder(prefix);
			sb.append('_').append(idx);
			if (!TextUtils.isEmpty(ext)) {
				sb.append('.').append(ext);
			}
			File candidate = new File(logDir, sb.toString());
			if (!candidate.exists()) {
				return candidate;
			}
			idx++;
		}
	}

	private boolean isInLogDir(File file) {
		if (file == null) {
			return false;
		}
		File parent = file.getParentFile();
		if (parent == null || logDir == null) {
			return false;
		}
		try {
			// Canonical paths resolve relative paths and symlinks. Plain equality is the fallback
			// on IOException.
			return parent.getCanonicalFile().equals(logDir.getCanonicalFile());
		} catch (IOException e) {
			return parent.equals(logDir);
		}
	}

	private static String fileNameOf(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		return new File(path).getName();
	}

	private void trimBySize(List<LogFileEntry> entries) {
		// The active file's length is read fresh rather than taken from the entry.
		long currentTotal = getCurrentFileLength();
		for (LogFileEntry entry : entries) {
			if (!entry.active) {
				currentTotal += entry.length;
			}
		}
		// Trimming starts only above the quota but continues down to the lower target. Example:
		// quota 100, target 80, active file 30, archives 40, 20 and 25 give a total of 115.
		// Deleting the oldest (40) leaves 75, so trimming stops.
		if (currentTotal <= maxTotalBytes) {
			return;
		}
		// Repeats the constructor's bound, falling back to the quota if the target is out of
		// range.
		long targetSize = (trimTargetBytes > 0 && trimTargetBytes <= maxTotalBytes) ? trimTargetBytes : maxTotalBytes;
		List<LogFileEntry> candidates = new ArrayList<>();
		for (LogFileEntry entry : entries) {
			if (!entry.active) {
				candidates.add(entry);
			}
		}
		// Oldest day first, then lowest index. The active file is never a candidate, so the total
		// may stay above the target.
		Collections.sort(candidates, new Comparator<LogFileEntry>() {
			@Override
			public int compare(LogFileEntry left, LogFileEntry right) {
				if (left.dateMillis < right.dateMillis) return -1;
				if (left.dateMillis > right.dateMillis) return 1;
				return left.index - right.index;
			}
		});
		for (LogFileEntry entry : candidates) {
			if (currentTotal <= targetSize) {
				break;
			}
			// A failed delete does not reduce the total, so the loop moves on to the next
			// candidate.
			if (deleteFile(entry.file)) {
				currentTotal -= entry.length;
			}
		}
	}

	private void deleteExpired(List<LogFileEntry> entries) {
		// A zero or negative maxAgeDays disables expiry.
		if (maxAgeDays <= 0) {
			return;
		}
		long currentMillis = parseDateMillis(currentDate);
		// Iterates over a copy so entries can be removed from the list trimBySize later reads. An
		// entry is removed even if its delete fails.
		for (LogFileEntry entry : new ArrayList<>(entries)) {
			if (entry.active) {
				continue;
			}
			long diff = currentMillis - entry.dateMillis;
			// Rounds to the nearest day so an hour's DST shift does not change the count. With
			// maxAgeDays 7, a file from 7 days earlier is deleted and one from 6 days earlier is
			// kept.
			long ageDays = (diff + dayMillis / 2) / dayMillis;
			if (ageDays >= maxAgeDays) {
				deleteFile(entry.file);
				entries.remove(entry);
			}
		}
	}

	/**
	 * Returns 0 on a parse failure or null result.
	 */
	private long parseDateMillis(String date) {
		try {
			Date parsed = dateFormat.get().parse(date);
			return parsed == null ? 0L : parsed.getTime();
		} catch (ParseException e) {
			Log.e(TAG, "parse date failed: " + date, e);
			return 0L;
		}
	}

	private boolean deleteFile(File file) {
		if (file == null) {
			return false;
		}
		boolean result = file.delete();
		if (!result) {
			Log.w(TAG, "delete file failed: " + file.getAbsolutePath());
		}
		return result;
	}

	// 清理过期文件和超出配额的文件
	private boolean runCleanup(boolean force) {
		long now = System.currentTimeMillis();
		if (!force && (now - lastCheckMillis) < minuteMillis) {
			return false;
		}
		lastCheckMillis = now;
		List<LogFileEntry> entries = listLogFiles();
		if (entries.isEmpty()) {
			return true;
		}
		deleteExpired(entries);
		trimBySize(entries);
		return true;
	}

	/**
	 * A snapshot of one matched file. length and dateMillis are set when the file is parsed.
	 */
	public static final class LogFileEntry {

		// 日志文件
		final File file;
		// 日志文件日期
		final String date;
		// 日志文件索引
		final int index;
		// 日志文件长度
		long length;
		// 日志文件日期对应的毫秒数
		long dateMillis;
		// 日志文件是否压缩
		final boolean gzipped;
		// 日志文件是否是当前的日志文件
		final boolean active;

		public LogFileEntry(File file, String date, int index, boolean gzipped, boolean active) {
			this.file = file;
			this.date = date;
			this.index = index;
			this.gzipped = gzipped;
			this.active = active;
		}
	}

	/**
	 * NONE marks success. The others name the step that failed.
	 */
	public enum RollError {

		NONE,

		CREATE_DIRECTORY_FAILED,

		CREATE_FILE_FAILED,

		ROTATE_FAILED
	}

	public static final class FileOpenResult {

		// 现在的日志文件路径
		final String path;
		// 是否是新的日志文件
		final boolean rolled;
		// 是否成功
		final boolean succeeded;
		// 错误码
		final RollError error;
		// 错误原因
		final Throwable cause;
		// 是否执行清理
		final boolean cleanupRan;

		/**
		 * Builds a success result with no cleanup reported.
		 */
		public FileOpenResult(String path, boolean rolled) {
			this(path, rolled, true, RollError.NONE, null, false);
		}

		private FileOpenResult(String path, boolean rolled, boolean succeeded, RollError error, Throwable cause, boolean cleanupRan) {
			this.path = path;
			this.rolled = rolled;
			this.succeeded = succeeded;
			// A null error is stored as NONE.
			this.error = error == null ? RollError.NONE : error;
			this.cause = cause;
			this.cleanupRan = cleanupRan;
		}

		public static FileOpenResult success(String path, boolean rolled, boolean cleanupRan) {
			return new FileOpenResult(path, rolled, true, RollError.NONE, null, cleanupRan);
		}

		public static FileOpenResult failure(String path, boolean rolled, RollError error, Throwable cause, boolean cleanupRan) {
			return new FileOpenResult(path, rolled, false, error, cause, cleanupRan);
		}
	}

	/**
	 * Outcome of one internal step, whose error and cause are copied into a FileOpenResult on
	 * failure.
	 */
	public static final class OperationResult {

		final boolean succeeded;

		final RollError error;

		final Throwable cause;

		private OperationResult(boolean succeeded, RollError error, Throwable cause) {
			this.succeeded = succeeded;
			this.error = error;
			this.cause = cause;
		}

		public static OperationResult success() {
			return new OperationResult(true, RollError.NONE, null);
		}

		public static OperationResult failed(RollError error, Throwable cause) {
			return new OperationResult(false, error, cause);
		}
	}

}
