/*
 * Routes an initialisation result to the manager's notifiers. The dispatcher stores the manager,
 * the callback and a type tag, and onResult uses that tag to choose between the LBS notifier and
 * the void notifier.
 */
package com.netease.nimlib.highavailable;

import com.netease.nim.highavailable.HighAvailableLBSCallback;
import com.netease.nim.highavailable.HighAvailableVoidCallback;

/**
 * 高可用组件初始化结果回调分发
 */
public final class ResultDispatcher implements HighAvailableObjectInitor.InitResultCallback {

    public final int callbackType;
    public final HighAvailableManager manager;
    public final Object callback;

    /**
     * @param callback HighAvailableVoidCallback 或者 HighAvailableLBSCallback
     * @param callbackType 0 表示 HighAvailableLBSCallback，其他值表示 HighAvailableVoidCallback
     */
    public ResultDispatcher(HighAvailableManager manager, Object callback, int callbackType) {
        this.callbackType = callbackType;
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean success) {
        // Only type 0 casts the callback to HighAvailableLBSCallback; every other value, such as 1
        // or -1, casts it to HighAvailableVoidCallback. The callback object must therefore match
        // the type passed to the constructor.
        switch (callbackType) {
            case 0:
                HighAvailableManager.notifyLbsResult(manager, (HighAvailableLBSCallback) callback, success);
                break;
            default:
                HighAvailableManager.notifyVoidResult(manager, (HighAvailableVoidCallback) callback, success);
                break;
        }
    }
}
