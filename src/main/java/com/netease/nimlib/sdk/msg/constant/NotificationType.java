/*
 * The kind of a notification message, as its attachment's "id" gives it: the kind's position
 * here. TeamNotifyHandler switches on these positions, so the super team kinds keep them: 40 a
 * member invited, 41 members kicked, 42 a member left, 43 the team info updated, 44 the team
 * dismissed, 45 the owner changed, 46 managers added, 47 managers removed, 48 members muted,
 * 49 an application passed, 50 an invitation accepted. The positions before them belong to kinds
 * no code here names.
 */
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    RESERVED_0, RESERVED_1, RESERVED_2, RESERVED_3, RESERVED_4, RESERVED_5, RESERVED_6, RESERVED_7,
    RESERVED_8, RESERVED_9, RESERVED_10, RESERVED_11, RESERVED_12, RESERVED_13, RESERVED_14,
    RESERVED_15, RESERVED_16, RESERVED_17, RESERVED_18, RESERVED_19, RESERVED_20, RESERVED_21,
    RESERVED_22, RESERVED_23, RESERVED_24, RESERVED_25, RESERVED_26, RESERVED_27, RESERVED_28,
    RESERVED_29, RESERVED_30, RESERVED_31, RESERVED_32, RESERVED_33, RESERVED_34, RESERVED_35,
    RESERVED_36, RESERVED_37, RESERVED_38, RESERVED_39,
    SUPER_TEAM_INVITE,
    SUPER_TEAM_KICK,
    SUPER_TEAM_LEAVE,
    SUPER_TEAM_UPDATE_T_INFO,
    SUPER_TEAM_DISMISS,
    SUPER_TEAM_CHANGE_OWNER,
    SUPER_TEAM_ADD_MANAGER,
    SUPER_TEAM_REMOVE_MANAGER,
    SUPER_TEAM_MUTE_TLIST,
    SUPER_TEAM_APPLY_PASS,
    SUPER_TEAM_INVITE_ACCEPT;

    /**
     * Null for a value that is no kind's position.
     */
    public static NotificationType typeOfValue(int value) {
        NotificationType[] all = values();
        return value >= 0 && value < all.length ? all[value] : null;
    }
}
