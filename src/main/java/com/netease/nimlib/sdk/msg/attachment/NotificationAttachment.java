/*
 * The attachment of a notification message: {"id": kind, "data": {...}}, the kind a
 * NotificationType position. parse gives the attachment class of the kind: members joined,
 * kicked or changed in role (MemberChangeAttachment, "data.ids" the accounts), a member left
 * (LeaveTeamAttachment), members muted (MuteMemberAttachment, "data.mute" 1 or 0), else this class.
 */
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.team.model.LeaveTeamAttachment;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.MuteMemberAttachment;

import org.json.JSONObject;

public class NotificationAttachment implements MsgAttachment {

    private NotificationType type;
    private String json;

    public NotificationType getType() {
        return type;
    }

    /**
     * Null for text that is no notification attachment.
     */
    public static NotificationAttachment parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            NotificationType type = NotificationType.typeOfValue(object.getInt("id"));
            if (type == null) {
                return null;
            }
            JSONObject data = object.optJSONObject("data");
            NotificationAttachment attachment;
            switch (type) {
                case SUPER_TEAM_LEAVE:
                    attachment = new LeaveTeamAttachment();
                    break;
                case SUPER_TEAM_MUTE_TLIST:
                    attachment = new MuteMemberAttachment(data);
                    break;
                case SUPER_TEAM_INVITE:
                case SUPER_TEAM_KICK:
                case SUPER_TEAM_CHANGE_OWNER:
                case SUPER_TEAM_ADD_MANAGER:
                case SUPER_TEAM_REMOVE_MANAGER:
                case SUPER_TEAM_APPLY_PASS:
                case SUPER_TEAM_INVITE_ACCEPT:
                    attachment = new MemberChangeAttachment(data);
                    break;
                default:
                    attachment = new NotificationAttachment();
                    break;
            }
            attachment.type = type;
            attachment.json = json;
            return attachment;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toJson(boolean send) {
        return json;
    }
}
