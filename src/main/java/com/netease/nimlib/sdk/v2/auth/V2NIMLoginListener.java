/*
 * Hears the IM login's changes: each new status, a login that failed for good, and a kick-out
 * by the server (with the reason the server gave).
 */
package com.netease.nimlib.sdk.v2.auth;

import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus;

public interface V2NIMLoginListener {

    void onLoginStatus(V2NIMLoginStatus status);

    void onLoginFailed(V2NIMError error);

    void onKickedOffline(int reason);
}
