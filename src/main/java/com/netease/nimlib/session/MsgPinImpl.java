/*
 * A message's pin: who pinned it, the extension, when it was pinned and last updated.
 */
package com.netease.nimlib.session;

public class MsgPinImpl {

    private final String account;
    private final String ext;
    private final long createTime;
    private final long updateTime;

    public MsgPinImpl(String account, String ext, long createTime, long updateTime) {
        this.account = account;
        this.ext = ext;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public String getAccount() {
        return account;
    }

    public String getExt() {
        return ext;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
