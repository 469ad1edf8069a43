/*
 * The V2 user service: users' profiles (from the local store, or fetched from the server), this
 * account's own profile update, its block list, a local search, and listeners of user changes.
 */
package com.netease.nimlib.sdk.v2.user;

import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.V2NIMSyncResult;
import com.netease.nimlib.sdk.v2.user.option.V2NIMUserSearchOption;
import com.netease.nimlib.sdk.v2.user.params.V2NIMUserUpdateParams;

import java.util.List;
import java.util.Map;

/**
 * Most calls report asynchronously through a success and a failure callback; getUserInfo and the
 * one-argument getUserList instead return a V2NIMSyncResult to the caller, and the listener calls
 * take neither.
 */
public interface V2NIMUserService {

    void addUserListener(V2NIMUserListener listener);

    void removeUserListener(V2NIMUserListener listener);

    /**
     * Overloaded with the one-argument getUserList below; this one answers through callbacks,
     * while the other returns its list in a V2NIMSyncResult.
     */
    void getUserList(List<String> accountIds, V2NIMSuccessCallback<List<V2NIMUser>> successCallback, V2NIMFailureCallback failureCallback);

    void getUserListFromCloud(List<String> accountIds, V2NIMSuccessCallback<List<V2NIMUser>> successCallback, V2NIMFailureCallback failureCallback);

    V2NIMSyncResult<V2NIMUser> getUserInfo(String accountId);

    V2NIMSyncResult<List<V2NIMUser>> getUserList(List<String> accountIds);

    /**
     * Success carries only Void, so the new profile is not handed back through this call.
     */
    void updateSelfUserProfile(V2NIMUserUpdateParams updateParams, V2NIMSuccessCallback<Void> successCallback, V2NIMFailureCallback failureCallback);

    void addUserToBlockList(String accountId, V2NIMSuccessCallback<Void> successCallback, V2NIMFailureCallback failureCallback);

    void removeUserFromBlockList(String accountId, V2NIMSuccessCallback<Void> successCallback, V2NIMFailureCallback failureCallback);

    /**
     * The block list comes back as plain account id strings, not V2NIMUser profiles, whereas
     * onBlockListAdded hands the listener a V2NIMUser.
     */
    void getBlockList(V2NIMSuccessCallback<List<String>> successCallback, V2NIMFailureCallback failureCallback);

    void checkBlock(List<String> accountIds, V2NIMSuccessCallback<Map<String, Boolean>> successCallback, V2NIMFailureCallback failureCallback);

    void searchUserByOption(V2NIMUserSearchOption option, V2NIMSuccessCallback<List<V2NIMUser>> successCallback, V2NIMFailureCallback failureCallback);
}
