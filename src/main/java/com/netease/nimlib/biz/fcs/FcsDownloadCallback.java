/*
 * Turns a Boolean result into one of two static FcsManager fetch calls. The manager, download
 * type, width, height and task are captured at construction and forwarded unchanged.
 */
package com.netease.nimlib.biz.fcs;

import com.netease.nim.highavailable.enums.HAvailableFCSDownloadType;
import com.netease.nimlib.callback.Callback;

import java.io.Serializable;

public final class FcsDownloadCallback implements Callback, Serializable {
    public final int kind;
    public final FcsManager manager;
    public final HAvailableFCSDownloadType downloadType;
    public final int width;
    public final int height;
    public final FcsDownloadTask task;

    public FcsDownloadCallback(FcsManager manager, HAvailableFCSDownloadType downloadType, int width, int height, FcsDownloadTask task, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.downloadType = downloadType;
        this.width = width;
        this.height = height;
        this.task = task;
    }

    @Override
    public final void onCallback(Object obj) {
        // A kind of 0 routes to the video-cover fetch, and any other value routes to the thumbnail
        // fetch. The result is cast to Boolean, so a non-Boolean object throws ClassCastException,
        // while null passes the cast as null.
        switch (this.kind) {
            case 0:
                FcsManager.fetchVideoCover(this.manager, this.downloadType, this.width, this.height, this.task, (Boolean) obj);
                return;
            default:
                FcsManager.fetchThumbnail(this.manager, this.downloadType, this.width, this.height, this.task, (Boolean) obj);
                return;
        }

    }
}
