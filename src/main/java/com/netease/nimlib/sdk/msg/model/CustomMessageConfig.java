/*
 * Per-message switches: kept in the history, pushed, pushed with the sender's nick.
 */
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {

    public boolean enableHistory = true;

    public boolean enablePush = true;

    public boolean enablePushNick = true;
}
