/*
 * Reads one invited account from a record's JSON: accid, updateMsg, status, updateTime.
 */
package com.netease.nimlib.qchat.model;

import com.netease.nimlib.sdk.qchat.model.QChatInvitedUserInfo;

import org.json.JSONObject;

public final class QChatInvitedUserInfoParser {

    /**
     * Only the static parse is used; no instances.
     */
    private QChatInvitedUserInfoParser() {
    }

    /**
     * The four values are read at once into finals that the anonymous result captures, so later
     * edits to json don't change it; a missing accid or updateMsg gives null, and a missing status
     * or updateTime gives 0.
     */
    public static QChatInvitedUserInfo parse(JSONObject json) {
        final String accid = json.optString("accid", null);
        final String updatePostscript = json.optString("updateMsg", null);
        final int status = json.optInt("status");
        final long updateTime = json.optLong("updateTime");
        return new QChatInvitedUserInfo() {
            @Override
            public String getAccid() {
                return accid;
            }

            @Override
            public String getUpdatePostscript() {
                return updatePostscript;
            }

            @Override
            public int getStatus() {
                return status;
            }

            @Override
            public long getUpdateTime() {
                return updateTime;
            }

            @Override
            public String toString() {
                // Shows accid and status only; the postscript and time are left out.
                return "QChatInvitedUserInfo{accid=" + accid + ", status=" + status + "}";
            }
        };
    }
}
