/*
 * Value key for a forced refresh task's owner: two owners made from equal app keys and accounts
 * are equal and hash alike, and either part may be null.
 */
package com.netease.nimlib.biz;

import java.util.Objects;

/**
 * Whose a forced refresh task is: the app key and the account.
 */
public final class TaskOwner {

    private final String appKey;
    private final String account;

    private TaskOwner(String appKey, String account) {
        this.appKey = appKey;
        this.account = account;
    }

    public static TaskOwner create(String appKey, String account) {
        return new TaskOwner(appKey, account);
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also turns away null; the class being final keeps equals symmetric.
        if (!(o instanceof TaskOwner)) {
            return false;
        }
        TaskOwner that = (TaskOwner) o;
        return Objects.equals(appKey, that.appKey) && Objects.equals(account, that.account);
    }

    @Override
    public int hashCode() {
        return Objects.hash(appKey, account);
    }
}
