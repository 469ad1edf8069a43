/*
 * Serves FCS work through the plugin returned by PluginManager, keyed by the SDK's current app
 * key. A synchronized set records which app keys finished plugin initialization with storage
 * ready. Availability checks consult that set and drop a key once its storage stops being ready,
 * which forces a later request to initialize again. Cover and thumbnail requests either resolve a
 * download URL at once or first run initialize, with an FcsMediaCallback that resumes the request.
 * Uploads, downloads and cancellations are passed straight to the plugin with isHttps false, and a
 * missing plugin is handled separately on each path.
 */
package com.netease.nimlib.biz.fcs;

import android.text.TextUtils;

import com.netease.nim.highavailable.FCSUploadCallback;
import com.netease.nim.highavailable.enums.HAvailableFCSDownloadType;
import com.netease.nim.highavailable.enums.HAvailableFCSErrorCode;
import com.netease.nimlib.AppConfig;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.callback.Callback;
import com.netease.nimlib.plugin.PluginManager;
import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.v2.storage.model.result.V2StringResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class FcsNextManager extends FcsManager {
    /**
     * Holds app keys whose plugin init reported TRUE with storage ready. Each successful
     * initialize releases every other key, so normally only the current app key remains.
     */
    private final Set<String> initializedKeys = Collections.synchronizedSet(new HashSet<>());

    @Override
    public synchronized boolean isAvailable() {
        // This check has a side effect: isInited removes the key when storage is no longer ready.
        return isInited(SdkConfig.getAppKey());
    }

    @Override
    public synchronized void initialize(Callback<Boolean> callback) {
        String appKey = SdkConfig.getAppKey();
        // Fast path: when the key is already initialized, the callback runs synchronously on the
        // caller's thread while this instance's lock is held.
        if (isInited(appKey)) {
            notifyResult(callback, true);
            return;
        }
        FcsPlugin plugin = PluginManager.getInstance().getFcsPlugin();
        if (plugin == null) {
            notifyResult(callback, false);
            return;
        }
        // The instance lock covers only the call into the plugin. onInitResult runs under the lock
        // only if the plugin calls back before returning. The arguments are the current app key,
        // forceReinit false and an init timeout of 0.
        plugin.initialize(new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean value) {
                onInitResult(value);
            }

            public void onInitResult(Boolean initSuccess) {
                // Both checks must pass: a null or FALSE plugin result, or TRUE with storage not
                // ready, yields false.
                boolean success = Boolean.TRUE.equals(initSuccess) &&
                        isStorageUsable(plugin, appKey);
                if (success) {
                    // only one app key stays initialized: release the others
                    Set<String> snapshot;
                    // Iterating a synchronizedSet needs manual locking. Copying first also lets
                    // releaseAppKey remove entries from the live set without a
                    // ConcurrentModificationException during the loop.
                    synchronized (initializedKeys) {
                        snapshot = new HashSet<>(initializedKeys);
                    }
                    // If appKey is already in the set, it is kept and not released.
                    for (String key : snapshot) {
                        if (!key.equals(appKey)) {
                            releaseAppKey(key);
                        }
                    }
                    initializedKeys.add(appKey);
                } else if (Boolean.TRUE.equals(initSuccess)) {
                    com.netease.nimlib.log.file.core.Logger2.e("FCSNextManager", "init success but StorageManager unusable, appKey=" + appKey);
                }
                notifyResult(callback, success);
            }
        }, appKey, false, 0);
    }

    @Override
    public boolean isKeyValid(String appKey) {
        // Without a plugin, every key counts as invalid.
        FcsPlugin plugin = PluginManager.getInstance().getFcsPlugin();
        if (plugin == null) {
            return false;
        }
        return plugin.isKeyValid(appKey);
    }

    @Override
    public void requestVideoCover(RequestContext requestContext, String videoResourceKey, int width, int height) {
        // With no plugin the request fails at once. If the current key is not initialized,
        // initialize runs first, and FcsMediaCallback kind 0 later calls onVideoCoverInitResult.
        // Otherwise the URL is resolved directly, with success passed as true.
        FcsPlugin plugin = PluginManager.getInstance().getFcsPlugin();
        if (plugin == null) {
            requestContext.setCode(V2NIMErrorCode.V2NIM_ERROR_CODE_INTERNAL).finish();
            return;
        }
        if (!isAvailable()) {
            initialize(new FcsMediaCallback(requestContext, plugin, videoResourceKey, width, height, 0));
            return;
        }
        fetchVideoCover(requestContext, plugin, videoResourceKey, width, height, true);
    }

    @Override
    public void requestThumbnail(RequestContext requestContext, String fileResourceKey, int width, int height) {
        // Same flow as requestVideoCover, except that kind 1 routes the deferred result to
        // onThumbnailInitResult.
        FcsPlugin plugin = PluginManager.getInstance().getFcsPlugin();
        if (plugin == null) {
            requestContext.setCode(V2NIMErrorCode.V2NIM_ERROR_CODE_INTERNAL).finish();
            return;
        }
        if (!isAvailable()) {
            initialize(new FcsMediaCallback(requestContext, plugin, fileResourceKey, width, height, 1));
            return;
        }
        fetchThumbnail(requestContext, plugin, fileResourceKey, width, height, true);
    }

    @Override
    public void downloadFile(HAvailableFCSDownloadType downType, int width, int height, FcsDownloadTask task) {
        // A task that is already cancelled never reaches the plugin. With no plugin, the call
        // returns without notifying the task.
        if (task.isCanceled()) {
            com.netease.nimlib.log.file.core.Logger2.d("FCSNextManager", "download canceled");
            return;
        }
        FcsPlugin plugin = PluginManager.getInstance().getFcsPlugin();
        if (plugin != null) {
            plugin.downloadFile(SdkConfig.getAppKey(), false, downType, width, height, task);
        }
    }

    @Override
    public void cancelDownload(FcsDownloadTask downloadTask) {
        FcsPlugin plugin = PluginManager.getInstance().getFcsPlugin();
        if (plugin != null) {
            plugin.cancelDownload(downloadTask);
            // The task is marked cancelled locally after the plugin's cancel, so isCanceled
            // becomes true even if the plugin does not set it. Nothing happens at all without a
            // plugin.
            if (!downloadTask.isCanceled()) {
                downloadTask.cancel();
            }
        }
    }

    @Override
    public void uploadFile(String filePath, String mimeType, String bizPath, int timeout, String accid,
                               boolean needCheckNos, FCSUploadCallback callback, FcsUploadTask uploadTask) {
        FcsPlugin plugin = PluginManager.getInstance().getFcsPlugin();
        // Without a plugin, the callback gets kError with 0 and an empty string, and the task id
        // is set to -1. No plugin call is made.
        if (plugin == null) {
            com.netease.nimlib.log.file.core.Logger2.e("FCSNextManager", "upload without fcsPlugin: filePath " + filePath +
                    ", mimeType " + mimeType + ", sceneKey " + bizPath + ", timeOut " + timeout +
                    ", md5 " + accid + ", forceUpload " + needCheckNos + ", callback " + callback);
            callback.onUploadResult(HAvailableFCSErrorCode.kError, 0, "");
            uploadTask.setTaskId(-1L);
            return;
        }
        String appKey = SdkConfig.getAppKey();
        // The task stores needCheckNos in its forceUpload slot and accid in its md5 slot, matching
        // the labels in the log above. This happens before the plugin receives the task.
        uploadTask.setUploadInfo(mimeType, needCheckNos, accid, timeout);
        plugin.uploadFile(appKey, false, filePath, mimeType, bizPath, timeout, accid, needCheckNos, callback, uploadTask);
    }

    @Override
    public void cancelUpload(FcsUploadTask uploadTask) {
        FcsPlugin plugin = PluginManager.getInstance().getFcsPlugin();
        if (plugin != null) {
            plugin.cancelUpload(uploadTask);
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void releaseAppKey(String appKey) {
        // The key is removed locally first, so isInited fails for it even without a plugin. The
        // plugin release then passes releaseGlobal false.
        initializedKeys.remove(appKey);
        FcsPlugin plugin = PluginManager.getInstance().getFcsPlugin();
        if (plugin != null) {
            plugin.releaseAppKey(appKey, false);
        }
    }

    /**
     * Entry points used by FcsMediaCallback once a deferred initialize reports its result.
     */
    public static void onVideoCoverInitResult(RequestContext requestContext, FcsPlugin plugin,
                                              String resourceKey, int width, int height, Boolean initSuccess) {
        fetchVideoCover(requestContext, plugin, resourceKey, width, height, initSuccess);
    }

    public static void onThumbnailInitResult(RequestContext requestContext, FcsPlugin plugin,
                                             String resourceKey, int width, int height, Boolean initSuccess) {
        fetchThumbnail(requestContext, plugin, resourceKey, width, height, initSuccess);
    }

    private static void fetchThumbnail(RequestContext requestContext, FcsPlugin plugin,
                                       String resourceKey, int width, int height, Boolean initSuccess) {
        // Only Boolean.TRUE proceeds to URL resolution. Null or FALSE finishes the request with an
        // internal error.
        if (Boolean.TRUE.equals(initSuccess)) {
            respondWithUrl(requestContext, plugin, resourceKey,
                    HAvailableFCSDownloadType.kThumbnail, width, height);
        } else {
            requestContext.setCode(V2NIMErrorCode.V2NIM_ERROR_CODE_INTERNAL).finish();
        }
    }

    private static void fetchVideoCover(RequestContext requestContext, FcsPlugin plugin,
                                        String resourceKey, int width, int height, Boolean initSuccess) {
        if (Boolean.TRUE.equals(initSuccess)) {
            respondWithUrl(requestContext, plugin, resourceKey,
                    HAvailableFCSDownloadType.kVideoCover, width, height);
        } else {
            requestContext.setCode(V2NIMErrorCode.V2NIM_ERROR_CODE_INTERNAL).finish();
        }
    }

    private static void respondWithUrl(RequestContext requestContext, FcsPlugin plugin,
                                       String resourceKey, HAvailableFCSDownloadType downloadType,
                                       int width, int height) {
        // The URL is resolved for the current app key with isHttps false. A null or empty URL
        // finishes the request with an internal error, and any other URL becomes a V2StringResult
        // with an empty map and a success code.
        String url = plugin.resolveDownloadUrl(SdkConfig.getAppKey(), false, resourceKey,
                downloadType, width, height);
        if (TextUtils.isEmpty(url)) {
            requestContext.setCode(V2NIMErrorCode.V2NIM_ERROR_CODE_INTERNAL).finish();
            return;
        }
        requestContext.setResult(new V2StringResult(url, new HashMap<>(0))).setCode(V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS).finish();
    }

    private static boolean hasStorage(FcsPlugin plugin, String appKey) {
        return plugin != null && plugin.isStorageReady(appKey, false);
    }

    /**
     * Public form of hasStorage. A null plugin counts as not usable.
     */
    public static boolean isStorageUsable(FcsPlugin plugin, String appKey) {
        return hasStorage(plugin, appKey);
    }

    /**
     * A null callback is ignored, so initialize may be called without one.
     */
    private static void invokeCallback(Callback<Boolean> callback, boolean initSuccess) {
        if (callback != null) {
            callback.onCallback(initSuccess);
        }
    }

    /**
     * Returns the live synchronized set rather than a copy, so changes made through it affect this
     * manager.
     */
    public static Set getInitializedKeys(FcsNextManager fcsNextManager) {
        return fcsNextManager.initializedKeys;
    }

    public static void notifyResult(Callback<Boolean> callback, boolean initSuccess) {
        invokeCallback(callback, initSuccess);
    }

    /**
     * Example: if key "A" is in the set but isStorageReady("A", false) returns false, "A" is
     * removed and false is returned, so the next media request calls initialize again.
     */
    private synchronized boolean isInited(String appKey) {
        if (!initializedKeys.contains(appKey)) {
            return false;
        }
        FcsPlugin plugin = PluginManager.getInstance().getFcsPlugin();
        if (!hasStorage(plugin, appKey)) {
            initializedKeys.remove(appKey);
            com.netease.nimlib.log.file.core.Logger2.e("FCSNextManager", "isInit StorageManager unusable, appKey=" + appKey + ", fcsPlugin=" + plugin);
            return false;
        }
        return true;
    }
}
