/*
 * Asks for users' profiles (service 3, command 7): tag 1 the accounts, comma separated. The users the caller already holds ride along and are answered with the fetched ones, in the order the caller asked for (getAccounts).
 */
package com.netease.nimlib.biz.request.user;

import android.text.TextUtils;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.user.UserInfo;

import java.util.List;

public class UserListRequest extends BaseRequest {

    private final List<String> accounts;
    private final List<UserInfo> localUsers;
    private final List<String> asked;

    public UserListRequest(List<String> accounts, List<UserInfo> localUsers) {
        this(accounts, localUsers, accounts);
    }

    /**
     * Fetches the accounts; asked is every account the caller asked for, in its order.
     */
    public UserListRequest(List<String> accounts, List<UserInfo> localUsers, List<String> asked) {
        this.accounts = accounts;
        this.localUsers = localUsers;
        this.asked = asked;
    }

    @Override
    public byte getServiceId() {
        return 3;
    }

    @Override
    public byte getCommandId() {
        return 7;
    }

    @Override
    public PushPacket packRequest() {
        return new PushPacket().put(1, TextUtils.join(",", accounts));
    }

    public List<String> getAccounts() {
        return asked;
    }

    public List<UserInfo> getLocalUsers() {
        return localUsers;
    }
}
