/*
 * The name a friend goes by in this account's conversations: the alias given, else the friend's
 * own name.
 */
package com.netease.nimlib.friend;

import android.text.TextUtils;

import com.netease.nimlib.user.UserInfo;
import com.netease.nimlib.user.UserInfoDBHelper;

public final class FriendNickUtils {

    private FriendNickUtils() {
    }

    /**
     * Null when the account is neither a friend with an alias nor a user kept.
     */
    public static String getFriendNick(String account) {
        FriendInfo friend = FriendDBHelper.queryFriend(account, true);
        if (friend == null) {
            friend = FriendDBHelper.queryFriend(account, false);
        }
        if (friend != null && friend.getValidFlag() != 0 && !TextUtils.isEmpty(friend.getAlias())) {
            return friend.getAlias();
        }
        UserInfo user = UserInfoDBHelper.queryUserInfo(account);
        return user == null ? null : user.getName();
    }
}
