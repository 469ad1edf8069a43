package com.netease.nimlib.sdk.v2.utils;

import android.text.TextUtils;
import android.util.Pair;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType;

/**
 * A V2 conversation id is "own account|type value|target id", e.g. "me|1|bob" for the P2P
 * conversation of "me" with "bob".
 */
public class V2NIMConversationIdUtil {
    private static final String SEPARATOR = "|";

    /** The current account's conversation with the target. */
    public static String conversationId(String targetId, V2NIMConversationType type) {
        return SdkConfig.getUserId() + SEPARATOR + type.getValue() + SEPARATOR + targetId;
    }

    /** UNKNOWN when the id has no type part. */
    public static V2NIMConversationType conversationType(String conversationId) {
        String[] parts = split(conversationId);
        if (parts == null) {
            return V2NIMConversationType.V2NIM_CONVERSATION_TYPE_UNKNOWN;
        }
        try {
            return V2NIMConversationType.typeOfValue(Integer.parseInt(parts[1]));
        } catch (NumberFormatException e) {
            return V2NIMConversationType.V2NIM_CONVERSATION_TYPE_UNKNOWN;
        }
    }

    /** Null when the id is not in the conversation id form. */
    public static String conversationTargetId(String conversationId) {
        String[] parts = split(conversationId);
        return parts == null ? null : parts[2];
    }

    /**
     * The V1 session id and type of the conversation; null when the id can't be read or its type
     * has no session type.
     */
    public static Pair<String, SessionTypeEnum> parseConversationId(String conversationId) {
        String targetId = conversationTargetId(conversationId);
        SessionTypeEnum sessionType;
        switch (conversationType(conversationId)) {
            case V2NIM_CONVERSATION_TYPE_P2P:
                sessionType = SessionTypeEnum.P2P;
                break;
            case V2NIM_CONVERSATION_TYPE_TEAM:
                sessionType = SessionTypeEnum.Team;
                break;
            case V2NIM_CONVERSATION_TYPE_SUPER_TEAM:
                sessionType = SessionTypeEnum.SUPER_TEAM;
                break;
            default:
                return null;
        }
        return TextUtils.isEmpty(targetId) ? null : new Pair<>(targetId, sessionType);
    }

    /** The three parts (the target may itself hold no separator); null otherwise. */
    private static String[] split(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return null;
        }
        String[] parts = conversationId.split("\\|", 3);
        return parts.length == 3 ? parts : null;
    }
}
