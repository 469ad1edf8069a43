/*
 * Hears changes of users: profiles changed (this account's own update, profiles fetched or
 * pushed) and accounts added to or removed from this account's block list.
 */
package com.netease.nimlib.sdk.v2.user;

import java.util.List;

public interface V2NIMUserListener {

    void onUserProfileChanged(List<V2NIMUser> users);

    void onBlockListAdded(V2NIMUser user);

    void onBlockListRemoved(String accountId);
}
