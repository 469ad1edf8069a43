/*
 * Parses the JSON payload of an invite/apply record into one object that implements all five
 * record-data interfaces, so a single instance can serve as any of those types. parseRecordData
 * reads the record's dataJson string and copies each recognised key that is present. It hands the
 * inviteUsers array to parseInvitedUsers, which turns each element into a QChatInvitedUserInfo
 * through QChatInvitedUserInfoParser. A field whose key is absent stays null.
 */
package com.netease.nimlib.qchat.model;

import android.text.TextUtils;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.sdk.qchat.model.QChatInvitedUserInfo;
import com.netease.nimlib.sdk.qchat.model.inviteapplyrecord.QChatApplyRecordData;
import com.netease.nimlib.sdk.qchat.model.inviteapplyrecord.QChatBeInvitedRecordData;
import com.netease.nimlib.sdk.qchat.model.inviteapplyrecord.QChatGenerateInviteCodeRecordData;
import com.netease.nimlib.sdk.qchat.model.inviteapplyrecord.QChatInviteApplyRecordData;
import com.netease.nimlib.sdk.qchat.model.inviteapplyrecord.QChatInviteRecordData;
import com.netease.nimlib.sdk.qchat.model.inviteapplyrecord.QChatJoinByInviteCodeRecordData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QChatInviteApplyRecordDataImpl implements QChatApplyRecordData, QChatBeInvitedRecordData, QChatGenerateInviteCodeRecordData, QChatInviteRecordData, QChatJoinByInviteCodeRecordData {

    /**
     * Shared by getApplyPostscript and getInvitePostscript. Both applyMsg and inviteMsg write
     * here.
     */
    private String postscript;
    private String updatePostscript;
    private String updateAccid;
    private String inviteCode;
    private Integer invitedUserCount;
    private List<QChatInvitedUserInfo> invitedUsers;

    /**
     * Returns null only when dataJson is null or empty. Malformed JSON is caught and the
     * still-empty instance is returned, not null. An exception thrown later keeps the fields
     * already set.
     */
    public static QChatInviteApplyRecordData parseRecordData(QChatInviteApplyRecordImpl record) {
        String dataJson = record.getDataJson();
        if (TextUtils.isEmpty(dataJson)) {
            return null;
        }
        QChatInviteApplyRecordDataImpl data = new QChatInviteApplyRecordDataImpl();
        try {
            JSONObject dataOb = new JSONObject(dataJson);
            if (dataOb.has("applyMsg")) {
                data.postscript = dataOb.optString("applyMsg");
            }
            // Checked after applyMsg, so when both keys exist inviteMsg wins. For example,
            // {"applyMsg":"a","inviteMsg":"b"} makes both postscript getters return "b".
            if (dataOb.has("inviteMsg")) {
                data.postscript = dataOb.optString("inviteMsg");
            }
            if (dataOb.has("updateMsg")) {
                data.updatePostscript = dataOb.optString("updateMsg");
            }
            if (dataOb.has("updateAccid")) {
                data.updateAccid = dataOb.optString("updateAccid");
            }
            if (dataOb.has("inviteCode")) {
                data.inviteCode = dataOb.optString("inviteCode");
            }
            if (dataOb.has("inviteUserCount")) {
                // optInt gives 0 for a non-numeric value, so a present but malformed count becomes
                // 0 rather than null.
                data.invitedUserCount = dataOb.optInt("inviteUserCount");
            }
            if (dataOb.has("inviteUsers")) {
                // optJSONArray returns null when the value is not an array, and parseInvitedUsers
                // then returns null.
                data.invitedUsers = parseInvitedUsers(dataOb.optJSONArray("inviteUsers"));
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public String getApplyPostscript() {
        return postscript;
    }

    @Override
    public String getInviteCode() {
        return inviteCode;
    }

    @Override
    public String getInvitePostscript() {
        return postscript;
    }

    @Override
    public Integer getInvitedUserCount() {
        return invitedUserCount;
    }

    @Override
    public List<QChatInvitedUserInfo> getInvitedUsers() {
        return invitedUsers;
    }

    @Override
    public String getUpdateAccid() {
        return updateAccid;
    }

    @Override
    public String getUpdatePostscript() {
        return updatePostscript;
    }

    /**
     * Returns null for a null array, otherwise a list in array order. An element that is not a
     * JSONObject, or an exception from the parser, ends the loop and is logged, keeping the users
     * parsed before it. For example, a bad third element yields a two-item list.
     */
    public static List<QChatInvitedUserInfo> parseInvitedUsers(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<QChatInvitedUserInfo> list = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = (JSONObject) jsonArray.get(i);
                QChatInvitedUserInfo user = QChatInvitedUserInfoParser.parse(json);
                list.add(user);
            }
        } catch (Exception e) {
            Logger2.error("parseInvitedUsersOfQChatInviteApplyRecordData error. ", e);
        }
        return list;
    }
}
