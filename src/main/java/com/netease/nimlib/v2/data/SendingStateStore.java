/*
 * The V2 sending state of the messages whose send did not simply succeed (failed, or held by the
 * anti-spam), by client id; a message not kept here was sent.
 */
package com.netease.nimlib.v2.data;

import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageSendingState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SendingStateStore {

    private static final Map<String, V2NIMMessageSendingState> states = new ConcurrentHashMap<>();

    private SendingStateStore() {
    }

    public static void setSendingState(String messageClientId, V2NIMMessageSendingState state) {
        states.put(messageClientId, state);
    }

    public static void clearSendingState(String messageClientId) {
        states.remove(messageClientId);
    }

    /**
     * Succeeded for a message not kept.
     */
    public static V2NIMMessageSendingState getSendingState(String messageClientId) {
        V2NIMMessageSendingState state = states.get(messageClientId);
        return state != null ? state : V2NIMMessageSendingState.V2NIM_MESSAGE_SENDING_STATE_SUCCEEDED;
    }
}
