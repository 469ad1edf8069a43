/*
 * What is asked of a model (V2 API): the text and its type.
 */
package com.netease.nimlib.sdk.v2.ai.params;

import android.text.TextUtils;

import java.io.Serializable;

public class V2NIMAIModelCallContent implements Serializable {

    private final String msg;
    private final int type;

    public V2NIMAIModelCallContent(String msg, int type) {
        this.msg = msg;
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public int getType() {
        return type;
    }

    /**
     * Content is valid when it has text.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(msg);
    }
}
