/*
 * Handles the answer to this account's own profile updated: on success the request's fields are
 * put over the kept profile, which is saved (its observers and the V2 user listeners hear of it)
 * with the answer's time tag; the caller gets the code either way.
 */
package com.netease.nimlib.biz.handler.user;

import com.netease.nimlib.biz.CorruptionStore;
import com.netease.nimlib.biz.handler.BaseHandler;
import com.netease.nimlib.biz.request.user.UpdateUserInfoRequest;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.biz.response.user.UpdateUserInfoResponse;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.user.UserInfo;
import com.netease.nimlib.user.UserInfoDBHelper;
import com.netease.nimlib.user.UserManager;

import java.util.Collections;

public class UpdateUserInfoHandler extends BaseHandler {

    @Override
    public void handle(BaseEvent event) {
        UpdateUserInfoResponse response = (UpdateUserInfoResponse) event;
        if (response.isSuccess() && findRequest(response) instanceof UpdateUserInfoRequest) {
            PushPacket fields = ((UpdateUserInfoRequest) findRequest(response)).getFields();
            UserInfo kept = UserInfoDBHelper.queryUserInfo(fields.getString(1));
            UserInfo updated = kept == null ? UserInfo.fromPacket(fields) : kept.merge(fields);
            UserManager.saveUserInfoList(Collections.singletonList(updated), true);
            CorruptionStore.saveUserInfoTimeTag(response.getTimeTag());
        }
        postResult(response, null);
    }
}
