// Stands in for the FCS plugin of the vendor's native high-availability library (not available
// here): initializes per app key at once, resolves a resource key (an http(s) URL here) to its
// download URL, with the thumbnail or cover size asked for, and downloads it with
// HttpURLConnection on a worker thread, telling the task's listener of progress and the end.
// Uploads through FCS are not served by the stand-in servers: they end with kError.
package com.netease.nim.highavailable.fcs;

import com.netease.nim.highavailable.FCSUploadCallback;
import com.netease.nim.highavailable.enums.HAvailableFCSDownloadType;
import com.netease.nim.highavailable.enums.HAvailableFCSErrorCode;
import com.netease.nimlib.biz.fcs.FcsDownloadTask;
import com.netease.nimlib.biz.fcs.FcsPlugin;
import com.netease.nimlib.biz.fcs.FcsUploadTask;
import com.netease.nimlib.callback.Callback;
import com.netease.nimlib.net.transfer.download.TransferListener;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NativeFcsPlugin implements FcsPlugin {

    private final Set<String> readyKeys = ConcurrentHashMap.newKeySet();

    @Override
    public void initialize(Callback<Boolean> callback, String appKey, boolean forceReinit, int initTimeout) {
        if (appKey != null && !appKey.isEmpty()) {
            readyKeys.add(appKey);
        }
        callback.onCallback(appKey != null && !appKey.isEmpty());
    }

    @Override
    public boolean isKeyValid(String key) {
        return key != null && !key.isEmpty();
    }

    @Override
    public boolean isStorageReady(String appKey, boolean forceCheck) {
        return readyKeys.contains(appKey);
    }

    @Override
    public void releaseAppKey(String appKey, boolean releaseGlobal) {
        readyKeys.remove(appKey);
    }

    /**
     * Every upload fails at once in this stub with task id -1 and kError; no file is read, and the
     * timeout, path and check arguments are ignored.
     */
    @Override
    public void uploadFile(String appKey, boolean isHttps, String filePath, String mimeType, String bizPath, int timeout,
                           String accid, boolean needCheckNos, FCSUploadCallback callback, FcsUploadTask uploadTask) {
        uploadTask.setTaskId(-1L);
        callback.onUploadResult(HAvailableFCSErrorCode.kError, 0, "no FCS upload server");
    }

    @Override
    public void cancelUpload(FcsUploadTask uploadTask) {
    }

    @Override
    public void downloadFile(String appKey, boolean isHttps, HAvailableFCSDownloadType downType, int width, int height,
                             FcsDownloadTask task) {
        String url = resolveDownloadUrl(appKey, isHttps, task.getUrl(), downType, width, height);
        Thread worker = new Thread(() -> download(url, task), "fcs-download");
        worker.setDaemon(true);
        worker.start();
    }

    private void download(String url, FcsDownloadTask task) {
        TransferListener listener = task.getListener();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code != 200) {
                connection.disconnect();
                listener.onFail(task, code);
                return;
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(task.getFile())) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (task.isCanceled()) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    task.setProgress(done);
                    listener.onProgress(task, done, total);
                }
            }
            listener.onSuccess(task);
        } catch (Exception e) {
            // Any exception, including the one from a null URL when resolveDownloadUrl refused the
            // key, ends with the fixed code 415 in this stub.
            listener.onFail(task, 415);
        }
    }

    @Override
    public void cancelDownload(FcsDownloadTask downloadTask) {
        downloadTask.cancel();
    }

    @Override
    public String resolveDownloadUrl(String appKey, boolean isHttps, String resourceKey, HAvailableFCSDownloadType downType,
                                     int width, int height) {
        if (resourceKey == null || !(resourceKey.startsWith("http://") || resourceKey.startsWith("https://"))
                || !readyKeys.contains(appKey)) {
            return null;
        }
        if (downType == null || width <= 0 || height <= 0) {
            return resourceKey;
        }
        String param = downType == HAvailableFCSDownloadType.kVideoCover ? "vframe" : "thumbnail";
        return resourceKey + (resourceKey.contains("?") ? "&" : "?") + param + "=" + width + "x" + height;
    }

    /**
     * Scene and timeout settings, here and in configureTimeout below, are dropped by this stub and
     * change nothing about later downloads.
     */
    @Override
    public void configureScene(String accid, boolean isHttps, int cdnStrategy, String bizPath2) {
    }

    @Override
    public void configureTimeout(String accid, boolean isHttps, int timeout) {
    }
}
