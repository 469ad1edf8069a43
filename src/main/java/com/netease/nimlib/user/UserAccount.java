/*
 * This account's relation to another: tag 1 the other account, tag 2 whether it is in the black
 * list, tag 3 whether it is muted (1 for yes).
 */
package com.netease.nimlib.user;

import com.netease.nimlib.push.packet.pack.PushPacket;

public class UserAccount {

    private final String account;
    private boolean inBlackList;
    private boolean muted;

    public UserAccount(String account) {
        this.account = account;
    }

    public static UserAccount fromPacket(PushPacket packet) {
        UserAccount userAccount = new UserAccount(packet.getString(1));
        userAccount.apply(packet);
        return userAccount;
    }

    /**
     * Takes the flags the fields hold and keeps the others.
     */
    void apply(PushPacket fields) {
        if (fields.has(2)) {
            inBlackList = fields.getInteger(2) == 1;
        }
        if (fields.has(3)) {
            muted = fields.getInteger(3) == 1;
        }
    }

    public String getAccount() {
        return account;
    }

    public boolean isInBlackList() {
        return inBlackList;
    }

    public boolean isMuted() {
        return muted;
    }
}
