/*
 * Carries a request context, plugin, resource key and size across an asynchronous initialization.
 * When the Boolean result arrives, it hands everything to FcsNextManager's video-cover or
 * thumbnail handler.
 */
package com.netease.nimlib.biz.fcs;

import com.netease.nimlib.callback.Callback;
import com.netease.nimlib.task.RequestContext;

import java.io.Serializable;

public final class FcsMediaCallback implements Callback, Serializable {
    public final int kind;
    /**
     * Despite its name, this field holds the RequestContext that the handler finally completes.
     */
    public final RequestContext manager;
    public final FcsPlugin plugin;
    public final String resourceKey;
    public final int width;
    public final int height;

    public FcsMediaCallback(RequestContext requestContext, FcsPlugin plugin, String resourceKey, int width, int height, int kind) {
        this.kind = kind;
        this.manager = requestContext;
        this.plugin = plugin;
        this.resourceKey = resourceKey;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void onCallback(Object obj) {
        // Kind 0 selects the video-cover handler (requestVideoCover passes 0). Any other kind,
        // including the 1 passed by requestThumbnail, selects the thumbnail handler.
        switch (this.kind) {
            case 0:
                FcsNextManager.onVideoCoverInitResult(this.manager, this.plugin, this.resourceKey, this.width, this.height, (Boolean) obj);
                return;
            default:
                FcsNextManager.onThumbnailInitResult(this.manager, this.plugin, this.resourceKey, this.width, this.height, (Boolean) obj);
        }
    }
}
