/*
 * A Runnable carrying a session ID, a session type and an extra ID. On run it passes them in that
 * order to SessionEventHandler.handleSession when code is 0, and to
 * SessionUpdateHandler.handleSession for any other code.
 */
package com.netease.nimlib.v2.base;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public final class SessionDispatchTask implements Runnable {
    public final /* synthetic */ int code;
    public final /* synthetic */ String extraId;
    public final /* synthetic */ String sessionId;
    public final /* synthetic */ SessionTypeEnum sessionType;

    /**
     * The constructor order is session ID, session type, extra ID, then selector code; the extra
     * ID comes third both here and in the handler calls.
     */
    public /* synthetic */ SessionDispatchTask(String str, SessionTypeEnum sessionTypeEnum, String str2, int i) {
        this.code = i;
        this.sessionId = str;
        this.sessionType = sessionTypeEnum;
        this.extraId = str2;
    }

    @Override
    public final void run() {
        int i = this.code;
        String str = this.extraId;
        SessionTypeEnum sessionTypeEnum = this.sessionType;
        String str2 = this.sessionId;
        switch (i) {
            case 0:
                SessionEventHandler.handleSession(str2, sessionTypeEnum, str);
                return;
            default:
                SessionUpdateHandler.handleSession(str2, sessionTypeEnum, str);
                return;
        }
    }
}
