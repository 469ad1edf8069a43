/*
 * Decides whether a received message is left out (not stored, not told to the observers).
 */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface IMMessageFilter {
    boolean shouldIgnore(IMMessage message);
}
