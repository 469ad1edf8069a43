/*
 * Handles replies to user and friend requests by command id. Each handler looks up the original
 * request with findRequest, applies the data through UserManager, CorruptionStore or the DB
 * helpers, then replies. Most handlers act only on result code 200 or isSuccess but post a result
 * either way. The user list push instead replies through the request's RequestContext. Unmatched
 * ids get no reply.
 */
package com.netease.nimlib.biz.handler.user;

import com.netease.nimlib.biz.SessionRecord;
import com.netease.nimlib.biz.CorruptionStore;
import com.netease.nimlib.biz.handler.BaseHandler;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.request.user.UserFlagRequest;
import com.netease.nimlib.biz.request.user.UserInfoRequest;
import com.netease.nimlib.biz.request.user.UserListRequest;
import com.netease.nimlib.biz.request.user.UserRelationRequest;
import com.netease.nimlib.biz.request.user.UserSetRequest;
import com.netease.nimlib.biz.request.user.UserTimeTagRequest;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.biz.response.user.UserListPush;
import com.netease.nimlib.biz.response.user.UserSetResponse;
import com.netease.nimlib.biz.response.user.UserTimeTagResponse;
import com.netease.nimlib.biz.response.user.UserUpdateResponse;
import com.netease.nimlib.argcheck.CollectionUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.v2.user.V2NIMUser;
import com.netease.nimlib.session.SessionManager;
import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.user.UserInfo;
import com.netease.nimlib.user.UserInfoDBHelper;
import com.netease.nimlib.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号信息处理器
 */
public class FriendUserHandler extends BaseHandler {

    @Override
    public void handle(BaseEvent response) {
        byte resCode = response.getCommandId();
        // Three ids are cast to UserUpdateResponse but go to different handlers, each of which
        // casts its request to a different type. The id alone decides which handler runs.
        if (resCode == 3) {
            handleUserListResponse((UserUpdateResponse) response);
        } else if (resCode == 5) {
            handleUserUpdateResponse((UserUpdateResponse) response);
        } else if (resCode == 7) {
            handleUserListPush((UserListPush) response);
        } else if (resCode == 10) {
            handleUserTimeTag((UserTimeTagResponse) response);
        } else if (resCode == 13) {
            handleUserInfoResponse((UserUpdateResponse) response);
        } else if (resCode == 15) {
            handleUserSetResponse((UserSetResponse) response);
        }
    }

    /**
     * On code 200 the friend add is applied using the request's own account and extra, not data
     * from the response.
     */
    private void handleUserListResponse(UserUpdateResponse response) {
        if (response.getResCode() == 200) {
            UserInfoRequest req = (UserInfoRequest) findRequest(response);
            UserManager.onFriendAdded(req.getAccount(), req.getExtra());
        }
        postResult(response, null);
    }

    // 用户设置处理回调
    private void handleUserSetResponse(UserSetResponse response) {
        if (response.isSuccess()) {
            UserSetRequest req = (UserSetRequest) findRequest(response);
            // A missing request skips the update but still gets a posted result. Otherwise the
            // time tag is saved before the config is applied.
            if (req != null) {
                CorruptionStore.saveUserConfigTimeTag(response.getTimeTag());
                UserManager.updateUserConfig(req.getConfig());
            }
        }
        postResult(response, null);
    }

    // 批量同步用户信息回调
    private void handleUserListPush(UserListPush res) {

        BaseRequest req = findRequest(res);

        // isFromLocal is false when no request is found. A null request also fails the instanceof
        // check below, so no reply is sent for it.
        boolean isFromLocal = (req != null && req.isFromLocal());

        // 用这个列表来保存同步到的用户信息
        ArrayList<UserInfo> list = new ArrayList<>();
        // 响应码为200时，添加res中的用户到list
        if (res.getResCode() == 200) {
            // Users are parsed only for code 200. Any other code leaves the list empty, so nothing
            // is saved.
            for (PushPacket packet : res.getPackets()) {
                list.add(UserInfo.fromPacket(packet));
            }
        }

        // list不为空时保存用户信息
        if (!list.isEmpty()) {
            UserManager.saveUserInfoList(list, true);
        }

        // Only a UserListRequest that carries a RequestContext gets a reply; the users above are
        // saved either way.
        if (req instanceof UserListRequest && req.getRequestContext() instanceof RequestContext) {
            final RequestContext rc = req.getRequestContext();
            if (isFromLocal) {
                // 请求成功时只返回成功获取的用户
                if (res.isSuccess()) {
                    // Local requests get V2NIMUser objects. Users fetched in this response come
                    // first, followed by the users the request already held locally.
                    final List<V2NIMUser> successUsers = new ArrayList<>(CollectionUtils.transform(
                            list,
                            new CollectionUtils.Transformer<UserInfo, V2NIMUser>() {
                                @Override
                                public V2NIMUser transform(UserInfo value) {
                                    return value.toV2User();
                                }
                            }
                    ));

                    UserListRequest userListRequest = (UserListRequest) req;

                    // 加入请求中携带的用户
                    if (!CollectionUtils.isEmpty(userListRequest.getLocalUsers())) {
                        for (UserInfo userInfo : userListRequest.getLocalUsers()) {
                            successUsers.add(userInfo.toV2User());
                        }
                    }

                    // 返回的用户列表按照请求时的顺序返回
                    if (!CollectionUtils.isEmpty(userListRequest.getAccounts())) {
                        List<V2NIMUser> mergedUsers = new ArrayList<>();

                        // The map drops accounts that were asked for but have no user, and a
                        // repeated user id keeps the last entry put. For example, accounts [b, a,
                        // c] with users a and b give [b, a], and an account listed twice is
                        // returned twice.
                        Map<String, V2NIMUser> userMap = new HashMap<>();
                        for (V2NIMUser user : successUsers) {
                            userMap.put(user.getAccountId(), user);
                        }

                        for (String account : userListRequest.getAccounts()) {
                            if (userMap.containsKey(account)) {
                                mergedUsers.add(userMap.get(account));
                            }
                        }

                        rc.setSuccessResult(mergedUsers).send();
                    } else {
                        rc.setSuccessResult(successUsers).send();
                    }
                } else {
                    // A failed local request sends only the code, with no partial list.
                    rc.setCode(res.getResCode()).send();
                }
            } else {
                // Non-local requests get the code plus the raw UserInfo list, which is empty for
                // any code other than 200.
                rc.setCode(res.getResCode()).setResult(list).send();
            }
        }
    }

    private void handleUserInfoResponse(UserUpdateResponse response) {
        if (response.getResCode() == 200) {
            final UserFlagRequest req = (UserFlagRequest) findRequest(response);
            // On success the request's session is marked synced and saved, the same step
            // UserSyncHandler takes for a session sync.
            SessionRecord record = req.getSession();
            record.setSynced(true);
            CorruptionStore.saveSession(record);
        }
        postResult(response, null);
    }

    private void handleUserUpdateResponse(UserUpdateResponse response) {
        if (response.getResCode() == 200) {
            UserRelationRequest req = (UserRelationRequest) findRequest(response);
            // On code 200 the friend delete is applied using the request's account and options.
            UserManager.onFriendDeleted(req.getAccount(), req.getOptions());
        }
        postResult(response, null);
    }

    // 处理 timeTag 回调
    private void handleUserTimeTag(UserTimeTagResponse response) {
        if (response.isSuccess()) {
            UserTimeTagRequest req = (UserTimeTagRequest) findRequest(response);
            if (req != null) {
                // The request's fields are applied with the response's time tag. The session
                // manager and the database tag are updated only when that tag is positive, so a
                // zero tag leaves them unchanged.
                UserManager.updateUserFields(req.getFields(), response.getTimeTag());
                if (response.getTimeTag() > 0) {
                    SessionManager.getInstance().updateTimeTag(response.getTimeTag());
                    // 存储
                    UserInfoDBHelper.updateTimeTag(getInstanceContext(), response.getTimeTag());
                }
            }
        }
        postResult(response, null);
    }
}
