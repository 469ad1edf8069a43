/*
 * Logs asynchronously. Each log call, from any thread, checks the SDK switch, the configured path
 * and the level. It then fills a pooled LogRecord and queues it on a single-thread executor. On
 * that thread the record echoes to Logcat when console logging is on. If its level and the
 * LogEnabler allow, it also builds a line with a thread, foreground and network head. That line
 * goes to LogWs and to the subclass's writeLine hook. configure must run first, since log drops
 * everything while logPath is empty. Subclasses supply onEnabledChanged, close and writeLine, all
 * of which this class calls only through the executor.
 */
package com.netease.nimlib.log.file;

import android.text.TextUtils;
import android.util.Log;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.app.AppForegroundWatcherCompat;
import com.netease.nimlib.log.LogWs;
import com.netease.nimlib.log.debug.LogDesensitizer;
import com.netease.nimlib.log.file.util.LogPathUtil;
import com.netease.nimlib.network.NetworkManager;
import com.netease.nimlib.network.info.NetworkInfo2;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class LogBase {

    /**
     * One queued log call. Instances are reused through recordPool, so their fields are meaningful
     * only between fill and recycle.
     */
    public class LogRecord implements Runnable {
        private int level;
        private String tag;
        private String message;
        private Throwable throwable;
        private long threadId;
        private long timestamp;

        private LogRecord() {
        }

        /**
         * Overwrites all six fields, so a reused record carries nothing over from its previous
         * call.
         */
        public void fill(int priority, String tag, String message, Throwable throwable,
                         long timestamp, long threadId) {
            this.level = priority;
            this.tag = tag;
            this.message = message;
            this.throwable = throwable;
            this.timestamp = timestamp;
            this.threadId = threadId;
        }

        @Override
        public void run() {
            try {
                String formattedTime = LogFormatter.formatTime(timestamp);
                boolean enabled = LogDesensitizer.isSdkConsoleLogEnabled();
                if (enabled) {
                    // Console form is the thread id, '/', then the message, with the stack trace
                    // on the following line; for example "12/connect ok".
                    StringBuilder sb = new StringBuilder(message.length() + 64);
                    sb.append(threadId);
                    sb.append('/');
                    sb.append(message);
                    if (throwable != null) {
                        sb.append('\n');
                        sb.append(Log.getStackTraceString(throwable));
                    }
                    Log.println(level, tag, sb.toString());
                }

                // The level is read again here on the executor thread, against the value current
                // at run time. A null enabler means file output is always on.
                if (level >= LogBase.this.level) {
                    if (enabler == null || enabler.isEnabled()) {
                        // For example, thread 12 in the foreground with network type 10 gives
                        // "[12][F|W]/".
                        final String head = "[" + threadId + "][" + getForegroundState() + "|" + getNetworkState() + "]/";
                        String line = LogFormatter.formatLine(tag, formattedTime, head + message,
                                throwable);

                        // LogWs gets the full line; only the copy passed to writeLine is cut to
                        // 8192 chars plus " ... (truncated)".
                        LogWs.sendLog(level, line);

                        if (line.length() > 8192) {
                            line = line.substring(0, 8192) + " ... (truncated)";
                        }
                        writeLine(line);
                    }
                }
            } catch (Throwable e) {
                // Failures are only reported to Logcat when console logging is on; the finally
                // block still returns the record to the pool.
                if (LogDesensitizer.isSdkConsoleLogEnabled()) {
                    Log.e("LogBase", "writeLog error", e);
                }
            } finally {
                recycle();
            }
        }

        /**
         * Drops the reference fields so an idle pooled record holds no message or throwable, then
         * returns it to the pool. It must run once per record, after its last use.
         */
        private void recycle() {
            throwable = null;
            message = null;
            tag = null;
            recordPool.release(this);
        }
    }

	/**
	 * Queried per record on the executor thread, just before the file line is built.
	 */
	public interface LogEnabler {
		boolean isEnabled();
	}

    /**
     * 对象池
     */
    public static final class ObjectPool<T> {

        /**
         * Used as a stack: slots [0, size) hold idle items and the rest are null.
         */
        private final Object[] items;
        private int size;

        public ObjectPool(int capacity) {
            this.items = new Object[capacity];
        }

        /**
         * Returns null when empty, and callers then allocate. The slot is cleared so the pool
         * keeps no reference to an item it has handed out.
         */
        public synchronized T acquire() {
            if (size == 0) {
                return null;
            }

            Object item = items[--size];
            items[size] = null;

            return (T) item;
        }

        /**
         * Null items, and items arriving when all slots are full, are not stored and are left to
         * garbage collection.
         */
        public synchronized void release(T item) {
            if (size < items.length && item != null) {
                items[size++] = item;
            }
        }
    }

    private int level = Log.DEBUG;

    /**
     * Runs records, configure's enable change and closeAsync's close one at a time, in submission
     * order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    String logPath;

    int maxFileSize;

    int maxDirSize;

    private final ObjectPool<LogRecord> recordPool = new ObjectPool<>(32);
    private LogEnabler enabler;

    private void setEnabled(boolean enabled) {
        onEnabledChanged(enabled);
    }

    // 前后台标记：F 前台，B 后台，U 未知
    private String getForegroundState() {
        Boolean foreground = AppForegroundWatcherCompat.isForeground();
        return foreground == null ? "U" : (foreground ? "F" : "B");
    }

    // 将网络类型映射为日志中的单字符标记
    private String getNetworkState() {
        NetworkInfo2 networkInfo = NetworkManager.getInstance().getNetworkInfo();
        Integer type = networkInfo == null ? null : networkInfo.getType();
        // A null network info or type becomes 0, which maps to "U".
        int t = type == null ? 0 : type;
        switch (t) {
            case 1:
                return "2";
            case 2:
                return "3";
            case 3:
                return "4";
            case 4:
                return "5";
            case 10:
                return "W";
            default:
                return "U";
        }
    }

    private static LogBase sLog;

    public void error(String tag, String message) {
        error(tag, message, null);
    }

    /**
     * Builds a shared instance lazily, with hooks that do nothing. Unless configure is called on
     * it, its logPath stays empty, so log returns immediately.
     */
    public static LogBase noOp() {
         if (sLog == null) {
             sLog = new LogBase() {
                 @Override
                 public void onEnabledChanged(boolean enabled) {}

                 @Override
                 public void close() {}

                 @Override
                 public void writeLine(String line) {}
             };
         }
         return sLog;
    }

    /**
     * Close is queued behind records already submitted, so those run first. It is skipped while
     * unconfigured.
     */
    public void closeAsync() {
        if (TextUtils.isEmpty(logPath)) {
            return;
        }

        submit(new Runnable() {
            @Override
            public void run() {
                LogBase.this.close();
            }
        });
    }

    public abstract void onEnabledChanged(boolean enabled);

    public abstract void close();

    public abstract void writeLine(String line);

    public void error(String tag, String message, Throwable throwable) {
        log(Log.ERROR, tag, message, throwable);
    }

    /**
     * Non-positive sizes fall back to 134217728 (file) and 67108864 (dir). The enable change is
     * queued, so onEnabledChanged runs on the executor after earlier records.
     */
    public void configure(String storageLogPath, String prefix, int level, int maxFileSize,
                          int maxDirSize, boolean enabled, LogEnabler enabler) {
        logPath = LogPathUtil.buildLogPath(storageLogPath, prefix);
        this.level = level;
        this.enabler = enabler;

        this.maxFileSize = maxFileSize;
        if (maxFileSize <= 0) {
            this.maxFileSize = 134217728;
        }

        this.maxDirSize = maxDirSize;
        if (maxDirSize <= 0) {
            this.maxDirSize = 67108864;
        }

        submit(() -> setEnabled(enabled));
    }

    public void verbose(String tag, String message) {
        verbose(tag, message, null);
    }

    public void verbose(String tag, String message, Throwable throwable) {
        log(Log.VERBOSE, tag, message, throwable);
    }

    public void debug(String tag, String message) {
        debug(tag, message, null);
    }

    public void debug(String tag, String message, Throwable throwable) {
        log(Log.DEBUG, tag, message, throwable);
    }

    public void warn(String tag, String message) {
        warn(tag, message, null);
    }

    public void warn(String tag, String message, Throwable throwable) {
        log(Log.WARN, tag, message, throwable);
    }

    /**
     * For example, with level DEBUG a VERBOSE call returns here. The timestamp and thread id are
     * captured on the caller thread, because run executes elsewhere.
     */
    public void log(int priority, String tag, String message, Throwable throwable) {
        if (!SdkConfig.isLogEnabled() || TextUtils.isEmpty(logPath) || TextUtils.isEmpty(message) || level > priority) {
            return;
        }

        final LogRecord record = obtainRecord(priority, tag, message, throwable, System.currentTimeMillis(), Thread.currentThread().getId());

        try {
            // If queuing throws, the stack trace is printed and the message is lost.
            submit(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes an idle record from the pool, or allocates one when the pool is empty.
     */
    private LogRecord obtainRecord(int priority, String tag, String message,
                                   Throwable throwable, long timestamp, long threadId) {
        LogRecord record = recordPool.acquire();
        if (record == null) {
            record = new LogRecord();
        }

        record.fill(priority, tag, message, throwable, timestamp, threadId);
        return record;
    }

    private void submit(Runnable task) {
        executor.execute(task);
    }

    public void info(String tag, String message) {
        info(tag, message, null);
    }

    public void info(String tag, String message, Throwable throwable) {
        log(Log.INFO, tag, message, throwable);
    }

}
