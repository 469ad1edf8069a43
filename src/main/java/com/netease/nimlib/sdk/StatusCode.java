/*
 * A login status: of the IM link, or of QChat's own link. statusOfResCode reads the status a login
 * answer's code leaves; shouldReLogin tells the statuses a reconnect may leave.
 */
package com.netease.nimlib.sdk;

public enum StatusCode {
    INVALID,
    UNLOGIN,
    NET_BROKEN,
    CONNECTING,
    LOGINING,
    LOGINED,
    LOGOUT,
    KICKOUT,
    PWD_ERROR,
    FORBIDDEN;

    /**
     * 200 logged in; 302 wrong token; 403 and 422 refused; 417 kicked out; anything else not logged in.
     */
    public static StatusCode statusOfResCode(int resCode) {
        switch (resCode) {
            case 200:
                return LOGINED;
            case 302:
                return PWD_ERROR;
            case 403:
            case 422:
                return FORBIDDEN;
            case 417:
                return KICKOUT;
            default:
                return UNLOGIN;
        }
    }

    /**
     * True for the statuses a lost link or a failed login leaves, from which a reconnect may log in.
     */
    public boolean shouldReLogin() {
        return this == UNLOGIN || this == NET_BROKEN;
    }

    /**
     * True for the statuses no automatic login leaves: only the user can log in again.
     */
    public boolean wontAutoLogin() {
        return this == KICKOUT || this == PWD_ERROR || this == FORBIDDEN;
    }
}
