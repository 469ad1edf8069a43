/*
 * Implements the user service using local database helpers and server requests. Each
 * callback-style method first runs checkV2ModeAndLogin and validates its arguments, reporting
 * failures through the current RequestContext. It then either answers from the local user tables
 * or sends a request through BizManager carrying that context. The success and failure callback
 * parameters are not read here; results and errors always go through getRequestContext(). The two
 * methods that return V2NIMSyncResult check login with buildLoginError and read only the database.
 */
package com.netease.nimlib.v2.user;

import app.bridge.StringUtils;

import android.text.TextUtils;

import com.netease.nimlib.avsignalling.handler.HandlerUtils;
import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.request.user.BlockListRequest;
import com.netease.nimlib.biz.request.user.UpdateUserInfoRequest;
import com.netease.nimlib.AppConfig;
import com.netease.nimlib.task.EventDispatcher;
import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.argcheck.CollectionUtils;
import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.V2NIMSyncResult;
import com.netease.nimlib.sdk.v2.user.V2NIMUser;
import com.netease.nimlib.sdk.v2.user.V2NIMUserListener;
import com.netease.nimlib.sdk.v2.user.V2NIMUserService;
import com.netease.nimlib.sdk.v2.user.option.V2NIMUserSearchOption;
import com.netease.nimlib.sdk.v2.user.params.V2NIMUserUpdateParams;
import com.netease.nimlib.session.dispatch.MessageDispatcher;
import com.netease.nimlib.user.UserDBHelper;
import com.netease.nimlib.user.UserInfo;
import com.netease.nimlib.user.UserInfoDBHelper;
import com.netease.nimlib.user.UserManager;
import com.netease.nimlib.v2.base.V2ServiceBase;
import com.netease.nimlib.v2.error.NIMErrorImpl;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.log.file.core.Logger2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class UserServiceImpl extends V2ServiceBase implements V2NIMUserService {

    @Override
    public void addUserListener(V2NIMUserListener listener) {
        EventDispatcher.addListener(listener);
    }

    /**
     * Passing true as the first BlockListRequest argument selects adding; removeUserFromBlockList
     * passes false to the same request type. No result is set here: the request carries this
     * call's context and is marked as a V2 request, as every request sent by this class is.
     */
    @Override
    public void addUserToBlockList(String accountId, V2NIMSuccessCallback<Void> successCallback, V2NIMFailureCallback failureCallback) {
        if (!checkV2ModeAndLogin("addUserToBlockList")) {
            return;
        }
        // TextUtils.isEmpty treats both null and "" as empty, so either is rejected with
        // INVALID_PARAMETER before anything is sent.
        if (TextUtils.isEmpty(accountId)) {
            HandlerUtils.notifyInvalidParam("accountId isEmpty: ", accountId, getRequestContext(), V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode());
            return;
        }
        BaseRequest request = new BlockListRequest(true, accountId);
        request.setRequestContext(getRequestContext());
        request.setV2Request(true);
        BizManager.getInstance().send(request);
    }

    /**
     * Answers only from the local database, with no server round trip. The map from
     * queryBlackMapByAccounts for the given ids is set as the result of the request context.
     */
    @Override
    public void checkBlock(List<String> accountIds, V2NIMSuccessCallback<Map<String, Boolean>> successCallback, V2NIMFailureCallback failureCallback) {
        if (!checkV2ModeAndLogin("checkBlock")) {
            return;
        }
        // An empty list is rejected, and its toString is part of the message, for example
        // "accountIds is empty: []".
        if (CollectionUtils.isEmpty(accountIds)) {
            getRequestContext().setError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "accountIds is empty: " + accountIds).notifyResult();
            return;
        }
        Map<String, Boolean> blackMap = UserDBHelper.queryBlackMapByAccounts(accountIds);
        getRequestContext().setResult(blackMap).notifyResult();
    }

    /**
     * Returns the locally stored block list through the request context. There is no argument to
     * validate.
     */
    @Override
    public void getBlockList(V2NIMSuccessCallback<List<String>> successCallback, V2NIMFailureCallback failureCallback) {
        if (!checkV2ModeAndLogin("getBlockList")) {
            return;
        }
        ArrayList<String> blackList = UserDBHelper.getBlackList();
        getRequestContext().setResult(blackList).notifyResult();
    }

    /**
     * Works synchronously and reads only the local user info table. It returns an error result
     * when login fails, when the id is null or empty, or when no row exists. Otherwise it returns
     * the row converted with toV2User.
     */
    @Override
    public V2NIMSyncResult<V2NIMUser> getUserInfo(String accountId) {
        // buildLoginError returns null when the call may proceed; any non-null error becomes the
        // returned result.
        V2NIMError loginError = buildLoginError("getUserInfo");
        if (loginError != null) {
            Logger2.error("V2NIMUserService", "getUserInfo isLoginStateSync failed");
            return new V2NIMSyncResult<>(loginError);
        }
        if (TextUtils.isEmpty(accountId)) {
            NIMErrorImpl error = new NIMErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "accountId is empty");
            return new V2NIMSyncResult<>(error);
        }

        UserInfo userInfo = UserInfoDBHelper.queryUserInfo(accountId);
        // A missing row yields RESOURCE_NOT_EXIST rather than triggering a server fetch.
        if (userInfo == null) {
            NIMErrorImpl error = new NIMErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_RESOURCE_NOT_EXIST.getCode(), V2NIMErrorCode.V2NIM_ERROR_CODE_RESOURCE_NOT_EXIST.getDescription());
            return new V2NIMSyncResult<>(error);
        }
        V2NIMUser userResult = userInfo.toV2User();
        return new V2NIMSyncResult<>(userResult);
    }

    /**
     * Serves what the database already holds and asks fetchUsers for the rest. For ids [a, b, c]
     * with a and c stored, the set ends as {b}. fetchUsers then gets [b], the cached rows for a
     * and c, and the original list. Unlike getUserListFromCloud, no 500-id cap applies here.
     */
    @Override
    public void getUserList(List<String> accountIds, V2NIMSuccessCallback<List<V2NIMUser>> successCallback, V2NIMFailureCallback failureCallback) {
        if (!checkV2ModeAndLogin("getUserList")) {
            return;
        }
        if (CollectionUtils.isEmpty(accountIds)) {
            getRequestContext().setError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "accountIds is empty: " + accountIds).notifyResult();
            return;
        }
        // The HashSet also collapses duplicate ids, so [a, a] with a not stored leads to a single
        // id a being passed on.
        HashSet<String> notInDbAccountIdList = new HashSet<>(accountIds);
        ArrayList<UserInfo> cacheInDbInfoList = UserInfoDBHelper.queryUserInfo(accountIds);
        for (UserInfo info : cacheInDbInfoList) {
            notInDbAccountIdList.remove(info.getAccount());
        }
        // The id list built from the set follows HashSet iteration order, not the caller's order.
        // The caller's original accountIds are passed as the last argument.
        UserManager.fetchUsers(new ArrayList<>(notInDbAccountIdList), getRequestContext(), true, cacheInDbInfoList, accountIds);
    }

    /**
     * Asks fetchUsers for every id and skips the database lookup. null is passed where getUserList
     * passes the cached rows, and the same list serves as both the ids to fetch and the last
     * argument.
     */
    @Override
    public void getUserListFromCloud(List<String> accountIds, V2NIMSuccessCallback<List<V2NIMUser>> successCallback, V2NIMFailureCallback failureCallback) {
        if (!checkV2ModeAndLogin("getUserListFromCloud")) {
            return;
        }
        if (CollectionUtils.isEmpty(accountIds)) {
            getRequestContext().setError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "accountIds is empty: " + accountIds).notifyResult();
            return;
        }
        // Caps a call at 500 ids: 500 passes, and 501 is rejected with "current size = 501" in the
        // message.
        if (accountIds.size() > 500) {
            getRequestContext().setError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "accountIds.size() > 500,current size = " + accountIds.size()).notifyResult();
            return;
        }
        UserManager.fetchUsers(accountIds, getRequestContext(), true, null, accountIds);
    }

    /**
     * Same flow as addUserToBlockList, with false selecting removal on the same BlockListRequest
     * type.
     */
    @Override
    public void removeUserFromBlockList(String accountId, V2NIMSuccessCallback<Void> successCallback, V2NIMFailureCallback failureCallback) {
        if (!checkV2ModeAndLogin("removeUserFromBlockList")) {
            return;
        }
        if (TextUtils.isEmpty(accountId)) {
            HandlerUtils.notifyInvalidParam("accountId isEmpty: ", accountId, getRequestContext(), V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode());
            return;
        }
        BaseRequest request = new BlockListRequest(false, accountId);
        request.setRequestContext(getRequestContext());
        request.setV2Request(true);
        BizManager.getInstance().send(request);
    }

    @Override
    public void removeUserListener(V2NIMUserListener listener) {
        EventDispatcher.removeListener(listener);
    }

    /**
     * Searches locally only. It requires a non-null option, a non-empty keyword, and at least one
     * of the three search flags. Matching rows are converted with toV2User and set as the result
     * of the request context.
     */
    @Override
    public void searchUserByOption(V2NIMUserSearchOption option, V2NIMSuccessCallback<List<V2NIMUser>> successCallback, V2NIMFailureCallback failureCallback) {
        if (!checkV2ModeAndLogin("searchUserByOption")) {
            return;
        }
        if (option == null) {
            RequestContext current = getRequestContext();
            StringUtils.notifyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER, current, "option == null");
            return;
        }
        if (TextUtils.isEmpty(option.getKeyword())) {
            getRequestContext().setError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "getKeyword isEmpty: " + option).notifyResult();
            return;
        }
        // All three flags being false is rejected as an invalid parameter instead of being passed
        // to searchUinfo.
        if (!option.isSearchAccountId() && !option.isSearchMobile() && !option.isSearchName()) {
            getRequestContext().setError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "all boolean false: " + option).notifyResult();
            return;
        }
        // searchUinfo takes the flags in the order name, account id, mobile, which differs from
        // the order checked above. Keep that order when editing the call.
        List<UserInfo> userInfos = UserInfoDBHelper.searchUinfo(option.getKeyword(), option.isSearchName(), option.isSearchAccountId(), option.isSearchMobile());
        List<V2NIMUser> result = CollectionUtils.transform(userInfos, new CollectionUtils.Transformer<UserInfo, V2NIMUser>() {
            @Override
            public V2NIMUser transform(UserInfo userInfo) {
                return userInfo.toV2User();
            }
        });
        getRequestContext().setResult(result).notifyResult();
    }

    /**
     * Builds a packet with the current account under key 1 plus only the fields the caller set,
     * then sends it as an UpdateUserInfoRequest. For example, params with only a name produce a
     * packet holding keys 1 and 3.
     */
    @Override
    public void updateSelfUserProfile(V2NIMUserUpdateParams updateParams, V2NIMSuccessCallback<Void> successCallback, V2NIMFailureCallback failureCallback) {
        if (!checkV2ModeAndLogin("updateSelfUserProfile")) {
            return;
        }
        if (updateParams == null) {
            RequestContext current = getRequestContext();
            StringUtils.notifyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER, current, "updateParams == null");
            return;
        }
        // Keys used: 3 name, 4 avatar, 5 sign, 6 gender, 7 email, 8 birthday, 9 mobile, 10 server
        // extension. The puts are keyed, so their textual order does not matter.
        PushPacket pushPacket = new PushPacket();
        pushPacket.put(1, AppConfig.getAccount());
        if (updateParams.getAvatar() != null) {
            pushPacket.put(4, updateParams.getAvatar());
        }
        if (updateParams.getBirthday() != null) {
            pushPacket.put(8, updateParams.getBirthday());
        }
        if (updateParams.getEmail() != null) {
            pushPacket.put(7, updateParams.getEmail());
        }
        if (updateParams.getSign() != null) {
            pushPacket.put(5, updateParams.getSign());
        }
        // Gender is an object that can be null, so the null check must come before the intValue()
        // call.
        if (updateParams.getGender() != null) {
            pushPacket.put(6, updateParams.getGender().intValue());
        }
        if (updateParams.getMobile() != null) {
            pushPacket.put(9, updateParams.getMobile());
        }
        if (updateParams.getName() != null) {
            pushPacket.put(3, updateParams.getName());
        }
        if (updateParams.getServerExtension() != null) {
            pushPacket.put(10, updateParams.getServerExtension());
        }
        BaseRequest request = new UpdateUserInfoRequest(pushPacket);
        request.setRequestContext(getRequestContext());
        request.setV2Request(true);
        BizManager.getInstance().send(request);
    }

    /**
     * Synchronous counterpart of getUserList that reads only the database. Ids with no stored row
     * are simply missing from the result, and no fetch is started. It applies the same empty-list
     * and 500-id checks as getUserListFromCloud.
     */
    @Override
    public V2NIMSyncResult<List<V2NIMUser>> getUserList(List<String> accountIds) {
        V2NIMError loginError = buildLoginError("getUserList");
        if (loginError != null) {
            Logger2.error("V2NIMUserService", "getUserList isLoginStateSync failed");
            return new V2NIMSyncResult<>(loginError);
        }
        if (CollectionUtils.isEmpty(accountIds)) {
            NIMErrorImpl error = new NIMErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "accountIds is empty: " + accountIds);
            return new V2NIMSyncResult<>(error);
        }
        if (accountIds.size() > 500) {
            NIMErrorImpl error = new NIMErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "accountIds.size() > 500,current size = " + accountIds.size());
            return new V2NIMSyncResult<>(error);
        }
        ArrayList<UserInfo> cacheInDbInfoList = UserInfoDBHelper.queryUserInfo(accountIds);
        ArrayList<V2NIMUser> result = CollectionUtils.map(cacheInDbInfoList, true, new MessageDispatcher(14));
        return new V2NIMSyncResult<>(result);
    }
}
