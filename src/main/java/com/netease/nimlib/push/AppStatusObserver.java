/*
 * Hears when the app moves between foreground and background.
 */
package com.netease.nimlib.push;

import com.netease.nimlib.ipc.model.AppStatus;

public interface AppStatusObserver {

    void onAppStatusChanged(AppStatus status);
}
