package com.netease.nimlib.net.transfer.download;

/**
 * One download: the URL it reads (which may change, e.g. once a token is added, until it is
 * submitted), the file it writes and its listener.
 */
public class DownloadRequest {

    private volatile String url;
    private final String path;
    private final DownloadListener listener;
    private volatile boolean canceled;

    public DownloadRequest(String url, String path, DownloadListener listener) {
        this.url = url;
        this.path = path;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }
}
