/*
 * Writes log lines through a MappedLogWriter that sits on top of the FileLogWriter rolling logic.
 * The mapped writer is (re)opened on every enable change and whenever the rolling file path
 * changes. Each writeLine first asks the rolling writer for the current file so a roll is noticed
 * before the write. Direct file writes are used only when no mapped writer exists.
 */
package com.netease.nimlib.log.file;

import android.text.TextUtils;

import com.netease.nimlib.log.file.util.LogPathUtil;
import com.netease.nimlib.log.mapped.MappedLogWriter;

import java.io.File;

public class MappedLog extends FileLogWriter {

    /**
     * Created lazily by resetState and reused across file changes.
     */
    private MappedLogWriter mappedWriter;

    public MappedLog() {
        super(null, false);
    }

    // 在日志文件名（扩展名之前）加上 _mapped 后缀
    private String buildMappedPath(String path) {
        String separator = File.separator;
        // path must contain File.separator; otherwise lastIndexOf returns -1 and substring throws.
        String dirPath = path.substring(0, path.lastIndexOf(separator));

        String path2 = LogPathUtil.getFileName(path);

        if (LogPathUtil.hasExtension(path2)) {
            return dirPath + separator + LogPathUtil.getNameWithoutExtension(path2) + "_mapped." +
                    LogPathUtil.getExtension(path2);
        }

        return dirPath + separator + path2 + "_mapped";
    }

    /**
     * Releases the existing writer and reopens the same instance on the new mapped and plain
     * paths. It does nothing while logPath is empty.
     */
    private void resetState() {
        if (TextUtils.isEmpty(logPath)) {
            return;
        }

        String path = logPath;
        String mappedPath = buildMappedPath(path);

        if (mappedWriter != null){
            mappedWriter.release();
        } else {
            mappedWriter = new MappedLogWriter();
        }

        mappedWriter.open(mappedPath, path);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        super.onEnabledChanged(enabled);

        resetState();
    }

    @Override
    public void close() {
        if (mappedWriter != null){
            mappedWriter.close();
        }
    }

    @Override
    public boolean shouldRefresh() {
        return false;
    }

    @Override
    public void onLogFileChanged() {
        resetState();
    }

    @Override
    public RollingLogFile.FileOpenResult openLogFile() {
        // Without a rolling writer, this reports the current path with a false flag.
        if (writer == null) {
            return new RollingLogFile.FileOpenResult(logPath, false);
        }

        RollingLogFile.FileOpenResult result = writer.prepareForWrite();
        // A new path from the rolling writer updates logPath, reopens the mapped writer, then
        // trims old logs.
        if (result != null && !TextUtils.isEmpty(result.path) && !TextUtils.equals(logPath, result.path)) {
            logPath = result.path;
            onLogFileChanged();
            trimLogs();
        }
        return result;
    }

    @Override
    public void writeLine(String line) {
        if (TextUtils.isEmpty(line)) {
            return;
        }

        // Called before writing so that a file roll reopens the mapped writer first.
        RollingLogFile.FileOpenResult result = openLogFile();
        if (mappedWriter != null) {
            mappedWriter.write(line);
        } else if (result != null && !TextUtils.isEmpty(logPath)) {
            LogPathUtil.writeToFile(line, logPath);
        }
    }
}
