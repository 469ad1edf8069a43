package com.netease.nimlib.v2.data;

import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageSendingState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sending state of the V2 messages whose send did not simply succeed, by message client id;
 * a message with none kept has succeeded (or never was sent from here).
 */
public final class SendingStateStore {

    private static final Map<String, V2NIMMessageSendingState> states = new ConcurrentHashMap<>();

    private SendingStateStore() {
    }

    public static void setSendingState(String messageClientId, V2NIMMessageSendingState state) {
        if (messageClientId != null && state != null) {
            states.put(messageClientId, state);
        }
    }

    public static void clearSendingState(String messageClientId) {
        if (messageClientId != null) {
            states.remove(messageClientId);
        }
    }

    /**
     * SUCCEEDED when no other state is kept.
     */
    public static V2NIMMessageSendingState getSendingState(String messageClientId) {
        V2NIMMessageSendingState state = messageClientId == null ? null : states.get(messageClientId);
        return state != null ? state : V2NIMMessageSendingState.V2NIM_MESSAGE_SENDING_STATE_SUCCEEDED;
    }
}
