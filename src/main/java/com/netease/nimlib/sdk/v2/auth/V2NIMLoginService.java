/*
 * The IM login as the app (and the SDK's Flutter plugin) calls it: log in with an account and its
 * token, log out, read and observe the login status.
 */
package com.netease.nimlib.sdk.v2.auth;

import com.netease.nimlib.sdk.v2.auth.model.V2NIMDataSyncDetail;
import com.netease.nimlib.sdk.v2.auth.model.V2NIMKickedOfflineDetail;

import java.util.List;

import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMConnectStatus;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus;
import com.netease.nimlib.sdk.v2.auth.option.V2NIMLoginOption;

public interface V2NIMLoginService {

    void login(String accountId, String token, V2NIMLoginOption option, V2NIMSuccessCallback<Void> success, V2NIMFailureCallback failure);

    void logout(V2NIMSuccessCallback<Void> success, V2NIMFailureCallback failure);

    V2NIMLoginStatus getLoginStatus();

    V2NIMConnectStatus getConnectStatus();

    String getLoginUser();

    /** The sync state of each kind of data the login syncs; empty while logged out. */
    List<V2NIMDataSyncDetail> getDataSync();

    /** Why the account was last kicked offline; null when it was not. */
    V2NIMKickedOfflineDetail getKickedOfflineDetail();

    void addLoginListener(V2NIMLoginListener listener);

    void removeLoginListener(V2NIMLoginListener listener);

    void setReconnectDelayProvider(V2NIMReconnectDelayProvider provider);
}
