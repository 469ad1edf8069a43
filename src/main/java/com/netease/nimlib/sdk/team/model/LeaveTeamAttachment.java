/*
 * A member left the team: the sender of the notification.
 */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

public class LeaveTeamAttachment extends NotificationAttachment {
}
