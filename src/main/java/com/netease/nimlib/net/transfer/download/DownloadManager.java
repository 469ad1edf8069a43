/*
 * Runs each submitted request on the executor, reporting to the request's listener in this order:
 * onStart, then the content length and progress after each buffer, then one ending of onCancel,
 * onExpire, onFail or onOK. A request already cancelled when its turn comes gets onCancel without
 * onStart. Cancelling sets a volatile flag on the request, which is checked before the start and
 * after each read.
 */
package com.netease.nimlib.net.transfer.download;

import com.netease.nimlib.concurrent.executor.TaskExecutor;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.net.http.util.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads over HTTP, one request at a time on its own thread: the file is written next to its
 * path and moved there once complete, so a path that exists always holds a whole file. A 403
 * answer means the URL's token expired.
 */
public final class DownloadManager {

    private static final String TAG = "DownloadManager";
    /**
     * Passed as both timeout arguments of HttpUtils.configure.
     */
    private static final int TIMEOUT_MS = 30_000;

    private static final DownloadManager INSTANCE = new DownloadManager();

    private final TaskExecutor executor = new TaskExecutor("DownloadManager", TaskExecutor.DEFAULT_OPTIONS, true);

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void submit(DownloadRequest request) {
        executor.execute(() -> run(request));
    }

    private void run(DownloadRequest request) {
        DownloadListener listener = request.getListener();
        if (request.isCanceled()) {
            listener.onCancel(request);
            return;
        }
        listener.onStart(request);
        File target = new File(request.getPath());
        // The file being written sits in the same directory as the target, so a path of a/b.jpg is
        // written as a/b.jpg.tmp; renameTo then only moves it within one directory.
        File part = new File(request.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = HttpUtils.openConnection(request.getUrl(), "GET");
            HttpUtils.configure(connection, TIMEOUT_MS, TIMEOUT_MS, null);
            int code = connection.getResponseCode();
            // 403 is tested before the general non-200 branch, so an expired token is reported
            // apart from other errors; a 404 gives onFail("http 404").
            if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                listener.onExpire(request, "http " + code);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                listener.onFail(request, "http " + code);
                return;
            }
            // HttpURLConnection gives -1 when the server sends no length, and the listener
            // receives that -1 unchanged.
            listener.onGetLength(request, connection.getContentLengthLong());
            File parent = target.getParentFile();
            // The result of mkdirs is not checked; if the directory is still missing,
            // FileOutputStream throws and the catch reports onFail.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long transferred = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The flag is checked after a read, so the bytes just read are dropped; on
                    // leaving the loop, the try block closes both streams before the rename.
                    if (request.isCanceled()) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    transferred += n;
                    listener.onProgress(request, transferred);
                }
            }
            // The flag is checked again because the loop also ends at end of stream; a cancel that
            // comes after the last read still discards the finished file.
            if (request.isCanceled()) {
                part.delete();
                listener.onCancel(request);
            } else if (part.renameTo(target)) {
                listener.onOK(request);
            } else {
                listener.onFail(request, "can't write " + target);
            }
        } catch (IOException e) {
            Logger2.w(TAG, "download " + request.getUrl() + " failed: " + e);
            // This also covers failures before the file was opened, such as when reading the
            // response code.
            part.delete();
            listener.onFail(request, String.valueOf(e.getMessage()));
        } finally {
            // This runs on the early 403 and non-200 returns too.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
