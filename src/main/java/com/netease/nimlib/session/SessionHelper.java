/*
 * Which session a message belongs to, as this account sees it.
 */
package com.netease.nimlib.session;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.MessageKey;

public final class SessionHelper {

    private SessionHelper() {
    }

    /**
     * The other account of a P2P message (the receiver when this account sent it), the team of a
     * team's (its receiver).
     */
    public static String getSessionId(MessageKey key, String myAccount) {
        if (key.getSessionType() == SessionTypeEnum.P2P && !key.getFromAccount().equals(myAccount)) {
            return key.getFromAccount();
        }
        return key.getToAccount();
    }
}
