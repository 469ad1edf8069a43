/*
 * What is asked of a model, or what it answered: the text and its type.
 */
package com.netease.nimlib.sdk.ai.params;

import java.io.Serializable;

public class NIMAIModelCallContent implements Serializable {

    private final String msg;
    private final int type;

    public NIMAIModelCallContent(String msg, int type) {
        this.msg = msg;
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "NIMAIModelCallContent{msg='" + msg + "', type=" + type + '}';
    }
}
