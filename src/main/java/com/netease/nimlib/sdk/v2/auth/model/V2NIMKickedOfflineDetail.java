/*
 * Why the server kicked the account offline: the reason code its kick-out push carries.
 */
package com.netease.nimlib.sdk.v2.auth.model;

public class V2NIMKickedOfflineDetail {
    private final int reason;

    public V2NIMKickedOfflineDetail(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "V2NIMKickedOfflineDetail{reason=" + reason + '}';
    }
}
