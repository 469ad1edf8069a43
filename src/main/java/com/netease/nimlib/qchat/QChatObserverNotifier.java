/*
 * Publishes QChat events to observers by dispatching each payload through RequestDispatcher under
 * a "QChatServiceObserver/" key ending in the method's own name. Every method is a one-line
 * pass-through, and only attachment progress builds a new payload object.
 */
package com.netease.nimlib.qchat;

import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.qchat.event.QChatKickedOutEvent;
import com.netease.nimlib.sdk.qchat.event.QChatMessageDeleteEvent;
import com.netease.nimlib.sdk.qchat.event.QChatMessageRevokeEvent;
import com.netease.nimlib.sdk.qchat.event.QChatMessageUpdateEvent;
import com.netease.nimlib.sdk.qchat.event.QChatMultiSpotLoginEvent;
import com.netease.nimlib.sdk.qchat.event.QChatServerUnreadInfoChangedEvent;
import com.netease.nimlib.sdk.qchat.event.QChatStatusChangeEvent;
import com.netease.nimlib.sdk.qchat.event.QChatSystemNotificationUpdateEvent;
import com.netease.nimlib.sdk.qchat.event.QChatUnreadInfoChangedEvent;
import com.netease.nimlib.sdk.qchat.model.QChatMessage;
import com.netease.nimlib.sdk.qchat.model.QChatPushConfig;
import com.netease.nimlib.sdk.qchat.model.QChatSystemNotification;
import com.netease.nimlib.sdk.qchat.model.QChatTypingEvent;
import com.netease.nimlib.task.RequestDispatcher;

import java.util.List;

public class QChatObserverNotifier {

    /**
     * QChatStatusChangeEvent
     */
    public static void observeStatusChange(QChatStatusChangeEvent event) {
        // The key string is the contract with observers, so renaming a method here does not change
        // the key, and changing the key breaks delivery.
        RequestDispatcher.dispatch("QChatServiceObserver/observeStatusChange", event);
    }

    /**
     * QChatSystemNotification
     */
    public static void observeReceiveSystemNotification(List<QChatSystemNotification> notifications) {
        RequestDispatcher.dispatch("QChatServiceObserver/observeReceiveSystemNotification", notifications);
    }

    /**
     * QChatMultiSpotLoginEvent
     */
    public static void observeMultiSpotLogin(QChatMultiSpotLoginEvent event) {
        RequestDispatcher.dispatch("QChatServiceObserver/observeMultiSpotLogin", event);
    }

    /**
     * QChatKickedOutEvent
     */
    public static void observeKickedOut(QChatKickedOutEvent event) {
        RequestDispatcher.dispatch("QChatServiceObserver/observeKickedOut", event);
    }

    /**
     * QChatMessage
     */
    public static void observeReceiveMessage(List<QChatMessage> messages) {
        // The whole list is dispatched as one payload, so observers receive a batch rather than
        // single messages.
        RequestDispatcher.dispatch("QChatServiceObserver/observeReceiveMessage", messages);
    }

    /**
     * QChatMessageUpdateEvent
     */
    public static void observeMessageUpdate(QChatMessageUpdateEvent event) {
        RequestDispatcher.dispatch("QChatServiceObserver/observeMessageUpdate", event);
    }

    /**
     * QChatMessageRevokeEvent
     */
    public static void observeMessageRevoke(QChatMessageRevokeEvent event) {
        RequestDispatcher.dispatch("QChatServiceObserver/observeMessageRevoke", event);
    }

    /**
     * QChatMessageDeleteEvent
     */
    public static void observeMessageDelete(QChatMessageDeleteEvent event) {
        RequestDispatcher.dispatch("QChatServiceObserver/observeMessageDelete", event);
    }

    /**
     * QChatSystemNotificationUpdateEvent
     */
    public static void observeSystemNotificationUpdate(QChatSystemNotificationUpdateEvent event) {
        RequestDispatcher.dispatch("QChatServiceObserver/observeSystemNotificationUpdate", event);
    }

    /**
     * QChatUnreadInfoChangedEvent
     */
    public static void observeUnreadInfoChanged(QChatUnreadInfoChangedEvent event) {
        RequestDispatcher.dispatch("QChatServiceObserver/observeUnreadInfoChanged", event);
    }

    /**
     * QChatServerUnreadInfoChangedEvent
     */
    public static void observeServerUnreadInfoChanged(QChatServerUnreadInfoChangedEvent event) {
        RequestDispatcher.dispatch("QChatServiceObserver/observeServerUnreadInfoChanged", event);
    }

    /**
     * QChatMessage
     */
    public static void observeMessageStatusChange(QChatMessage message) {
        // The message itself is the payload, so observers read the send or attach status already
        // stored on it. Both the sender and the attachment helper call this after changing those
        // fields.
        RequestDispatcher.dispatch("QChatServiceObserver/observeMessageStatusChange", message);
    }

    /**
     * AttachmentProgress
     */
    public static void observeAttachmentProgress(String uuid, long transferred, long total) {
        // This is the only method that wraps its arguments. For example, ("u1", 512, 1024) is
        // dispatched as one AttachmentProgress carrying those three values.
        RequestDispatcher.dispatch("QChatServiceObserver/observeAttachmentProgress", new AttachmentProgress(uuid, transferred, total));
    }

    /**
     * QChatPushConfig
     */
    public static void observePushNoDisturbConfigUpdate(QChatPushConfig config) {
        // The config object is passed through as is.
        RequestDispatcher.dispatch("QChatServiceObserver/observePushNoDisturbConfigUpdate", config);
    }

    /**
     * QChatTypingEvent
     */
    public static void observeReceiveTypingEvent(QChatTypingEvent event) {
        // The typing event is passed through unchanged, like the other single-event methods.
        RequestDispatcher.dispatch("QChatServiceObserver/observeReceiveTypingEvent", event);
    }
}
