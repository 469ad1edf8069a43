/*
 * One message of a call's context: who said it, its text and type.
 */
package com.netease.nimlib.sdk.ai.params;

import com.netease.nimlib.sdk.ai.enums.NIMAIModelRoleType;

import java.io.Serializable;

public class NIMAIModelCallMessage implements Serializable {

    private final NIMAIModelRoleType role;
    private final String msg;
    private final int type;

    public NIMAIModelCallMessage(NIMAIModelRoleType role, String msg, int type) {
        this.role = role;
        this.msg = msg;
        this.type = type;
    }

    public NIMAIModelRoleType getRole() {
        return role;
    }

    public String getMsg() {
        return msg;
    }

    public int getType() {
        return type;
    }
}
