/*
 * One message of a call's context (V2 API): who said it, its text and type.
 */
package com.netease.nimlib.sdk.v2.ai.params;

import android.text.TextUtils;

import com.netease.nimlib.sdk.v2.ai.enums.V2NIMAIModelRoleType;

import java.io.Serializable;

public class V2NIMAIModelCallMessage implements Serializable {

    private final V2NIMAIModelRoleType role;
    private final String msg;
    private final int type;

    public V2NIMAIModelCallMessage(V2NIMAIModelRoleType role, String msg, int type) {
        this.role = role;
        this.msg = msg;
        this.type = type;
    }

    public V2NIMAIModelRoleType getRole() {
        return role;
    }

    public String getMsg() {
        return msg;
    }

    public int getType() {
        return type;
    }

    /**
     * A message without text is left out of the context that is sent.
     */
    public boolean shouldBeFiltered() {
        return TextUtils.isEmpty(msg);
    }

    /**
     * Why the message can't be sent, or null when it can.
     */
    public String getInvalidMsg() {
        return role == null ? "role is null" : null;
    }

    public boolean isValid() {
        return getInvalidMsg() == null;
    }
}
