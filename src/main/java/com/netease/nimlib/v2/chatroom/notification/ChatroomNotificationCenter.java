/*
 * Keeps, per chatroom client id, three sets of listeners in static SparseArrays: chatroom event
 * listeners, client lifecycle listeners and statistics listeners. It relays SDK events to them.
 * Each on... entry point first rejects missing payloads, then looks up the set for the id, and
 * logs and drops the event if either check fails. Otherwise it posts a runnable that calls the
 * matching dispatch... method on the shared Handler. The listeners are therefore called on that
 * handler's thread, in posting order, not on the thread that raised the event. Registration must
 * come before the event is raised, or the event is dropped.
 */
package com.netease.nimlib.v2.chatroom.notification;

import util.BuilderUtil;

import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.CollectionUtils;
import com.netease.nimlib.concurrent.handler.HandlerManager;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatRoomStatisticsListener;
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomClientListener;
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomListener;
import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomMemberRole;
import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomStatus;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomInfo;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomKickedInfo;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMember;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMessage;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageAttachmentUploadState;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageSendingState;
import com.netease.nimlib.sdk.v2.statistics.model.V2NIMLinkAddress;
import com.netease.nimlib.task.Transaction;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 统一通过 Handler 回调聊天室相关监听器消息
 */
public class ChatroomNotificationCenter {

    /**
     * Maps a chatroom client id to its chatroom event listeners. CopyOnWriteArraySet makes a
     * duplicate add a no-op. It also lets dispatch loops iterate a snapshot while other threads
     * add or remove listeners.
     */
    private static final SparseArray<CopyOnWriteArraySet<V2NIMChatroomListener>> chatroomListeners = new SparseArray<>();
    /**
     * Maps a client id to its lifecycle listeners: status, entered, exited and kicked events.
     */
    private static final SparseArray<CopyOnWriteArraySet<V2NIMChatroomClientListener>> clientListeners = new SparseArray<>();
    /**
     * Maps a client id to its statistics listeners, which receive connection and LBS request
     * records.
     */
    private static final SparseArray<CopyOnWriteArraySet<V2NIMChatRoomStatisticsListener>> statisticsListeners = new SparseArray<>();
    /**
     * Resolved once, when the class is first initialised. It is the target of post(Runnable) and
     * the fallback of post(Runnable, Transaction), so all default callbacks share one queue.
     */
    private static Handler handler = HandlerManager.getHandler(SdkConfig.getContext());

    /**
     * Creates the set for the id on first use and stores it, so later adds and event lookups see
     * the same instance. Returns false when the listener is already present. For example, adding L
     * twice for id 3 gives true, then false, and leaves one entry.
     */
    public static boolean addChatroomListener(int chatroomClientId, V2NIMChatroomListener listener) {
        CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(chatroomClientId);
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
            chatroomListeners.put(chatroomClientId, listeners);
        }
        return listeners.add(listener);
    }

    /**
     * Drops the whole set for the id, and later events for it are logged and discarded. A runnable
     * that was already posted still holds the old set and still delivers to it.
     */
    public static void removeChatroomListeners(int chatroomClientId) {
        chatroomListeners.remove(chatroomClientId);
    }

    /**
     * Returns true when no set exists for the id, although nothing was removed. It returns false
     * only when a set exists but lacks the listener. The emptied set stays mapped, so later events
     * are still posted, to no one.
     */
    public static boolean removeChatroomListener(int chatroomClientId, V2NIMChatroomListener listener) {
        CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(chatroomClientId);
        return listeners == null || listeners.remove(listener);
    }

    /**
     * Same lazy-create-then-add pattern as addChatroomListener, applied to the lifecycle map.
     */
    public static boolean addClientListener(int chatroomClientId, V2NIMChatroomClientListener listener) {
        CopyOnWriteArraySet<V2NIMChatroomClientListener> listeners = clientListeners.get(chatroomClientId);
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
            clientListeners.put(chatroomClientId, listeners);
        }
        return listeners.add(listener);
    }

    /**
     * Removes every lifecycle listener for the id in one step. Runnables already queued keep their
     * captured set.
     */
    public static void removeClientListeners(int chatroomClientId) {
        clientListeners.remove(chatroomClientId);
    }

    /**
     * As in removeChatroomListener, a missing set counts as success.
     */
    public static boolean removeClientListener(int chatroomClientId, V2NIMChatroomClientListener listener) {
        CopyOnWriteArraySet<V2NIMChatroomClientListener> listeners = clientListeners.get(chatroomClientId);
        return listeners == null || listeners.remove(listener);
    }

    /**
     * Same lazy-create pattern for statistics listeners. Duplicates return false.
     */
    public static boolean addStatisticsListener(int chatroomClientId, V2NIMChatRoomStatisticsListener listener) {
        CopyOnWriteArraySet<V2NIMChatRoomStatisticsListener> listeners = statisticsListeners.get(chatroomClientId);
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
            statisticsListeners.put(chatroomClientId, listeners);
        }
        return listeners.add(listener);
    }

    /**
     * Later connect and LBS records for this id will hit the "listeners is null" branch and only
     * be logged.
     */
    public static void removeStatisticsListeners(int chatroomClientId) {
        statisticsListeners.remove(chatroomClientId);
    }

    /**
     * Returns true when the id has no statistics set at all.
     */
    public static boolean removeStatisticsListener(int chatroomClientId, V2NIMChatRoomStatisticsListener listener) {
        CopyOnWriteArraySet<V2NIMChatRoomStatisticsListener> listeners = statisticsListeners.get(chatroomClientId);
        return listeners == null || listeners.remove(listener);
    }


    /**
     * Either status or error may be null on its own, and only both null is rejected. For example,
     * (CONNECTED, null) and (null, err) are both delivered unchanged to every lifecycle listener.
     */
    public static void onChatroomStatus(int chatroomClientId, V2NIMChatroomStatus status, V2NIMError error) {
        if (status == null && error == null) {
            Logger2.warn("V2NIMChatroomNotificationCenter", "onChatroomStatus, status and error is null");
            return;
        }
        Logger2.debug("V2NIMChatroomNotificationCenter", "onChatroomStatus, status: " + status + ", error: " + error);
        // The set is looked up on the caller's thread, and the lambda captures that reference.
        // Listeners added to it before the runnable runs are still called.
        CopyOnWriteArraySet<V2NIMChatroomClientListener> listeners = clientListeners.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onChatroomStatus, listeners is null,chatroomClientId = ", "V2NIMChatroomNotificationCenter");
            return;
        }


        Logger2.debug("V2NIMChatroomNotificationCenter", "onChatroomStatus, error: " + error);
        // The status is posted, not called inline, so listeners always run on the handler thread
        // after this method returns.
        post(() -> dispatchClientStatus(listeners, status, error));
    }

    /**
     * Unlike status, exit insists on a non-null error. An exit raised with null is dropped with a
     * warning and never reaches listeners.
     */
    public static void onChatroomExited(int chatroomClientId, V2NIMError error) {
        if (error == null) {
            Logger2.warn("V2NIMChatroomNotificationCenter", "onChatroomExited, error is null");
            return;
        }
        CopyOnWriteArraySet<V2NIMChatroomClientListener> listeners = clientListeners.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onChatroomExited, listeners is null,chatroomClientId = ", "V2NIMChatroomNotificationCenter");
            return;
        }
        Logger2.debug("V2NIMChatroomNotificationCenter", "onChatroomExited, error: " + error);
        post(() -> dispatchExited(listeners, error));
    }

    /**
     * A null kickedInfo is discarded before the lookup, so listeners never see a null argument.
     */
    public static void onChatroomKicked(int chatroomClientId, V2NIMChatroomKickedInfo kickedInfo) {
        if (kickedInfo == null) {
            Logger2.warn("V2NIMChatroomNotificationCenter", "onChatroomKicked, kickedInfo is null");
            return;
        }
        CopyOnWriteArraySet<V2NIMChatroomClientListener> listeners = clientListeners.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onChatroomKicked, listeners is null,chatroomClientId = ", "V2NIMChatroomNotificationCenter");
            return;
        }
        Logger2.debug("V2NIMChatroomNotificationCenter", "onChatroomKicked, kickedInfo: " + kickedInfo);
        post(() -> dispatchKicked(listeners, kickedInfo));
    }

    /**
     * Carries no payload, so only listener presence is checked before posting.
     */
    public static void onChatroomEntered(int chatroomClientId) {
        CopyOnWriteArraySet<V2NIMChatroomClientListener> listeners = clientListeners.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onChatroomEntered, listeners is null,chatroomClientId = ", "V2NIMChatroomNotificationCenter");
            return;
        }
        Logger2.debug("V2NIMChatroomNotificationCenter", "onChatroomEntered");
        post(() -> dispatchEntered(listeners));
    }

    /**
     * Either the JSON record or the error may be null alone, and both are forwarded as given. Only
     * both null is rejected, and that case is logged at error level rather than warn.
     */
    public static void onChatroomLbsSingleRequestRecord(int chatroomClientId, String json, V2NIMError error) {
        if (json == null && error == null) {
            Logger2.error("V2NIMChatroomNotificationCenter", "onChatroomLbsSingleRequestRecord, json and error is null");
            return;
        }
        CopyOnWriteArraySet<V2NIMChatRoomStatisticsListener> listeners = statisticsListeners.get(chatroomClientId);
        if (listeners == null) {
            // Unlike the BuilderUtil logging elsewhere, this warning includes the record and
            // error, so a dropped record can still be read from the log.
            Logger2.warn("V2NIMChatroomNotificationCenter", "onChatroomLbsSingleRequestRecord, listeners is null,chatroomClientId = " + chatroomClientId
                    + ", json=" + json
                    + ", error=" + error);
            return;
        }
        Logger2.debug("V2NIMChatroomNotificationCenter", "onChatroomLbsSingleRequestRecord, chatroomClientId=" + chatroomClientId
                + ", json=" + json
                + ", error=" + error);
        post(() -> dispatchLbsRecord(listeners, json, error));
    }

    /**
     * Rejects only the case where both the address and the error are missing. An error without an
     * address reaches listeners with a null linkAddress.
     */
    public static void onChatroomConnectRecord(int chatroomClientId, LinkAddress address, V2NIMError error) {
        if (address == null && error == null) {
            Logger2.warn("V2NIMChatroomNotificationCenter", "onChatroomConnectRecord, linkAddress and error is null");
            return;
        }
        // Converted before the listener lookup, because both the warning and the debug log print
        // the public form. A null address stays null instead of being passed to toLinkAddress.
        V2NIMLinkAddress linkAddress = address == null ? null : toLinkAddress(address);
        CopyOnWriteArraySet<V2NIMChatRoomStatisticsListener> listeners = statisticsListeners.get(chatroomClientId);
        if (listeners == null) {
            Logger2.warn("V2NIMChatroomNotificationCenter", "onChatroomConnectRecord, listeners is null,chatroomClientId = " + chatroomClientId
                    + ", linkAddress=" + linkAddress
                    + ", error=" + error);
            return;
        }
        Logger2.debug("V2NIMChatroomNotificationCenter", "onChatroomConnectRecord, chatroomClientId=" + chatroomClientId
                + ", linkAddress=" + linkAddress
                + ", error=" + error);
        post(() -> dispatchConnectRecord(listeners, linkAddress, error));
    }

    /**
     * A null member is discarded before lookup.
     */
    public static void onChatroomMemberInfoUpdated(int chatroomClientId, V2NIMChatroomMember member) {
        if (member == null) {
            Logger2.warn("V2NIMChatroomNotificationCenter", "onChatroomMemberInfoUpdated, member is null");
            return;
        }
        CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onChatroomMemberInfoUpdated, listeners is null,chatroomClientId = ", "V2NIMChatroomNotificationCenter");
            return;
        }
        Logger2.debug("V2NIMChatroomNotificationCenter", "onChatroomMemberInfoUpdated");
        post(() -> dispatchMemberInfoUpdated(listeners, member));
    }

    /**
     * No argument checks, since booleans and longs cannot be null. muted and duration are
     * forwarded exactly as received.
     */
    public static void onSelfTempChatBannedUpdated(int chatroomClientId, boolean muted, long duration) {
        CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onSelfTempChatBannedUpdated, listeners is null,chatroomClientId = ", "V2NIMChatroomNotificationCenter");
            return;
        }
        Logger2.debug("V2NIMChatroomNotificationCenter", "onSelfTempChatBannedUpdated");
        post(() -> dispatchSelfTempChatBanned(listeners, muted, duration));
    }

    /**
     * Like the temporary ban, this is forwarded without validation. Only a missing listener set
     * stops it.
     */
    public static void onSelfChatBannedUpdated(int chatroomClientId, boolean muted) {
        CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onSelfChatBannedUpdated, listeners is null,chatroomClientId = ", "V2NIMChatroomNotificationCenter");
            return;
        }
        Logger2.debug("V2NIMChatroomNotificationCenter", "onSelfChatBannedUpdated");
        post(() -> dispatchSelfChatBanned(listeners, muted));
    }

    /**
     * Room-wide ban state, delivered to the chatroom listeners rather than the lifecycle ones.
     */
    public static void onChatroomChatBannedUpdated(int chatroomClientId, boolean chatBanned) {
        CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onChatroomChatBannedUpdated, listeners is null,chatroomClientId = ", "V2NIMChatroomNotificationCenter");
            return;
        }
        Logger2.debug("V2NIMChatroomNotificationCenter", "onChatroomChatBannedUpdated");
        post(() -> dispatchChatBanned(listeners, chatBanned));
    }

    /**
     * Requires both the previous role and the member. If either is null the whole update is
     * dropped, so listeners always get a complete pair.
     */
    public static void onChatroomMemberRoleUpdated(int chatroomClientId, V2NIMChatroomMemberRole previousRole, V2NIMChatroomMember member) {
        if (previousRole == null || member == null) {
            Logger2.warn("V2NIMChatroomNotificationCenter", "onChatroomMemberRoleUpdated, member is null or previousRole is null");
            return;
        }
        CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onChatroomMemberRoleUpdated, listeners is null,chatroomClientId = ", "V2NIMChatroomNotificationCenter");
            return;
        }
        Logger2.debug("V2NIMChatroomNotificationCenter", "onChatroomMemberRoleUpdated");
        post(() -> dispatchMemberRoleUpdated(listeners, previousRole, member));
    }

    /**
     * The member object is handed by reference to every listener, with no copy made here.
     */
    public static void onChatroomMemberEnter(int chatroomClientId, V2NIMChatroomMember member) {
        if (member == null) {
            Logger2.warn("V2NIMChatroomNotificationCenter", "onChatroomMemberEnter, member is null");
            return;
        }
        CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onChatroomMemberEnter, listeners is null,chatroomClientId = ", "V2NIMChatroomNotificationCenter");
            return;
        }
        Logger2.debug("V2NIMChatroomNotificationCenter", "onChatroomMemberEnter, member: " + member);
        post(() -> dispatchMemberEnter(listeners, member));
    }

    /**
     * TextUtils.isEmpty rejects both null and "". A blank account id never reaches listeners.
     */
    public static void onChatroomMemberExit(int chatroomClientId, String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            Logger2.warn("V2NIMChatroomNotificationCenter", "onChatroomMemberExit, accountId is null");
            return;
        }
        CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onChatroomMemberExit, listeners is null,chatroomClientId = ", "V2NIMChatroomNotificationCenter");
            return;
        }
        Logger2.debug("V2NIMChatroomNotificationCenter", "onChatroomMemberExit, accountId: " + accountId);
        post(() -> dispatchMemberExit(listeners, accountId));
    }

    /**
     * The event is dropped when CollectionUtils.isEmpty reports the list empty. Otherwise every
     * listener receives the same list instance.
     */
    public static void onReceiveMessages(int chatroomClientId, List<V2NIMChatroomMessage> messages) {
        if (CollectionUtils.isEmpty(messages)) {
            Logger2.warn("V2NIMChatroomNotificationCenter", "onReceiveMessages, messages is empty");
            return;
        }
        CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onReceiveMessages, listeners is null,chatroomClientId = ", "V2NIMChatroomNotificationCenter");
            return;
        }

        Logger2.debug("V2NIMChatroomNotificationCenter", "onReceiveMessages, messages.size: " + messages.size());
        post(() -> dispatchReceiveMessages(listeners, messages));
    }

    /**
     * sendingState and uploadState are only logged and never forwarded. Listeners must read the
     * state from the message itself through onSendMessage.
     */
    public static void onSendMessageV2(int chatroomClientId, V2NIMChatroomMessage message, V2NIMMessageSendingState sendingState, V2NIMMessageAttachmentUploadState uploadState) {
        if (message == null) {
            // Logs every argument, including the null message, so the context of a rejected call
            // is kept.
            Logger2.error("V2NIMChatroomNotificationCenter", "onSendMessageV2 " + chatroomClientId + " " + message + " " + sendingState + " " + uploadState);
            return;
        }
        CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onSendMessageV2, listeners is null,chatroomClientId = ", "V2NIMChatroomNotificationCenter");
            return;
        }
        // Logs the message's own states next to the reason arguments, so a mismatch between them
        // shows up in the log.
        Logger2.debug("************ onSendMessageV2 message: " + message.getSendingState() + " " + message.getAttachmentUploadState() + " " + chatroomClientId + " " + message);
        Logger2.debug("************ onSendMessageV2 reason sendingState: " + sendingState);
        Logger2.debug("************ onSendMessageV2 reason uploadState: " + uploadState);

        // Only the message travels to listeners, and its state is read when they inspect it, which
        // may be later than when it was posted.
        post(() -> dispatchSendMessage(listeners, message));
    }

    /**
     * Empty or null ids are rejected with TextUtils.isEmpty. The timestamp is passed through
     * unchecked.
     */
    public static void onMessageRevokeNotification(int chatroomClientId, String messageClientId, long timestamp) {
        if (TextUtils.isEmpty(messageClientId)) {
            Logger2.warn("V2NIMChatroomNotificationCenter", "onMessageRevokeNotification, messageClientId is empty");
            return;
        }
        CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onMessageRevokeNotification, listeners is null,chatroomClientId = ", "V2NIMChatroomNotificationCenter");
            return;
        }
        Logger2.debug("V2NIMChatroomNotificationCenter", "onMessageRevokeNotification");
        post(() -> dispatchMessageRevoked(listeners, messageClientId, timestamp));
    }

    /**
     * Only null is rejected, so an empty tag list is delivered and tells listeners that all tags
     * are gone.
     */
    public static void onChatroomTagsUpdated(int chatroomClientId, List<String> tags) {
        if (tags == null) {
            Logger2.warn("V2NIMChatroomNotificationCenter", "onChatroomTagsUpdated, tags is null");
            return;
        }
        CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onChatroomTagsUpdated, listeners is null,chatroomClientId = ", "V2NIMChatroomNotificationCenter");
            return;
        }
        Logger2.debug("V2NIMChatroomNotificationCenter", "onChatroomTagsUpdated");
        post(() -> dispatchTagsUpdated(listeners, tags));
    }

    /**
     * The chatroom info object is shared by reference with every listener.
     */
    public static void onChatroomInfoUpdated(int chatroomClientId, V2NIMChatroomInfo chatroom) {
        if (chatroom == null) {
            Logger2.warn("V2NIMChatroomNotificationCenter", "onChatroomInfoUpdated, chatroom is null");
            return;
        }
        CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onChatroomInfoUpdated, listeners is null,chatroomClientId = ", "V2NIMChatroomNotificationCenter");
            return;
        }
        Logger2.debug("V2NIMChatroomNotificationCenter", "onChatroomInfoUpdated");
        post(() -> dispatchInfoUpdated(listeners, chatroom));
    }

    /**
     * Runs on the handler thread. Like every dispatch method, it iterates a snapshot of the set
     * taken when the loop starts. An exception thrown by one listener leaves the loop, so later
     * listeners in that pass are skipped.
     */
    private static void dispatchLbsRecord(CopyOnWriteArraySet<V2NIMChatRoomStatisticsListener> listeners, String json, V2NIMError error) {
        for (final V2NIMChatRoomStatisticsListener listener : listeners) {
            listener.onChatroomLbsSingleRequestRecord(json, error);
        }
    }

    /**
     * linkAddress may be null when only an error was reported.
     */
    private static void dispatchConnectRecord(CopyOnWriteArraySet<V2NIMChatRoomStatisticsListener> listeners, V2NIMLinkAddress linkAddress, V2NIMError error) {
        for (final V2NIMChatRoomStatisticsListener listener : listeners) {
            listener.onChatroomConnectRecord(linkAddress, error);
        }
    }

    /**
     * Calls onChatroomMemberEnter on each listener in set order, which is insertion order for
     * CopyOnWriteArraySet.
     */
    private static void dispatchMemberEnter(CopyOnWriteArraySet<V2NIMChatroomListener> listeners, V2NIMChatroomMember member) {
        for (final V2NIMChatroomListener listener : listeners) {
            listener.onChatroomMemberEnter(member);
        }
    }

    /**
     * Public, so callers with their own set may invoke it directly. It then runs on the calling
     * thread without going through the handler.
     */
    public static void dispatchKicked(CopyOnWriteArraySet<V2NIMChatroomClientListener> listeners, V2NIMChatroomKickedInfo kickedInfo) {
        for (final V2NIMChatroomClientListener listener : listeners) {
            listener.onChatroomKicked(kickedInfo);
        }
    }

    /**
     * Passes the two values through without interpreting the duration.
     */
    private static void dispatchSelfTempChatBanned(CopyOnWriteArraySet<V2NIMChatroomListener> listeners, boolean muted, long duration) {
        for (final V2NIMChatroomListener listener : listeners) {
            listener.onSelfTempChatBannedUpdated(muted, duration);
        }
    }

    /**
     * Delivers the user's own permanent ban flag to each chatroom listener.
     */
    private static void dispatchSelfChatBanned(CopyOnWriteArraySet<V2NIMChatroomListener> listeners, boolean muted) {
        for (final V2NIMChatroomListener listener : listeners) {
            listener.onSelfChatBannedUpdated(muted);
        }
    }

    /**
     * Delivers the room-wide ban flag.
     */
    private static void dispatchChatBanned(CopyOnWriteArraySet<V2NIMChatroomListener> listeners, boolean chatBanned) {
        for (final V2NIMChatroomListener listener : listeners) {
            listener.onChatroomChatBannedUpdated(chatBanned);
        }
    }

    /**
     * Both arguments were null-checked before posting, so listeners get non-null values on this
     * path.
     */
    private static void dispatchMemberRoleUpdated(CopyOnWriteArraySet<V2NIMChatroomListener> listeners, V2NIMChatroomMemberRole previousRole, V2NIMChatroomMember member) {
        for (final V2NIMChatroomListener listener : listeners) {
            listener.onChatroomMemberRoleUpdated(previousRole, member);
        }
    }

    /**
     * Receives a member already checked non-null by onChatroomMemberInfoUpdated.
     */
    private static void dispatchMemberInfoUpdated(CopyOnWriteArraySet<V2NIMChatroomListener> listeners, V2NIMChatroomMember member) {
        for (final V2NIMChatroomListener listener : listeners) {
            listener.onChatroomMemberInfoUpdated(member);
        }
    }

    /**
     * The list may be empty but is never null on the posting path.
     */
    private static void dispatchTagsUpdated(CopyOnWriteArraySet<V2NIMChatroomListener> listeners, List<String> tags) {
        for (final V2NIMChatroomListener listener : listeners) {
            listener.onChatroomTagsUpdated(tags);
        }
    }

    /**
     * Public like dispatchKicked. A direct call bypasses the null check in onChatroomInfoUpdated
     * and the handler thread.
     */
    public static void dispatchInfoUpdated(CopyOnWriteArraySet<V2NIMChatroomListener> listeners, V2NIMChatroomInfo chatroom) {
        for (final V2NIMChatroomListener listener : listeners) {
            listener.onChatroomInfoUpdated(chatroom);
        }
    }

    /**
     * A direct call runs synchronously on the caller's thread.
     */
    public static void dispatchExited(CopyOnWriteArraySet<V2NIMChatroomClientListener> listeners, V2NIMError error) {
        for (final V2NIMChatroomClientListener listener : listeners) {
            listener.onChatroomExited(error);
        }
    }

    /**
     * Either status or error may be null here, matching what onChatroomStatus allows.
     */
    private static void dispatchClientStatus(CopyOnWriteArraySet<V2NIMChatroomClientListener> listeners, V2NIMChatroomStatus status, V2NIMError error) {
        for (final V2NIMChatroomClientListener listener : listeners) {
            listener.onChatroomStatus(status, error);
        }
    }

    /**
     * Invokes onChatroomEntered with no arguments on each lifecycle listener.
     */
    private static void dispatchEntered(CopyOnWriteArraySet<V2NIMChatroomClientListener> listeners) {
        for (final V2NIMChatroomClientListener listener : listeners) {
            listener.onChatroomEntered();
        }
    }

    /**
     * Public. Callers going through onChatroomMemberExit get the isEmpty check, while direct
     * callers do not.
     */
    public static void dispatchMemberExit(CopyOnWriteArraySet<V2NIMChatroomListener> listeners, String accountId) {
        for (final V2NIMChatroomListener listener : listeners) {
            listener.onChatroomMemberExit(accountId);
        }
    }

    /**
     * Public and synchronous when called directly. It delivers only the message, not the sending
     * or upload reasons.
     */
    public static void dispatchSendMessage(CopyOnWriteArraySet<V2NIMChatroomListener> listeners, V2NIMChatroomMessage message) {
        for (final V2NIMChatroomListener listener : listeners) {
            listener.onSendMessage(message);
        }
    }

    /**
     * All listeners receive the same list object, so a change one listener makes to it is visible
     * to the next.
     */
    private static void dispatchReceiveMessages(CopyOnWriteArraySet<V2NIMChatroomListener> listeners, List<V2NIMChatroomMessage> messages) {
        for (final V2NIMChatroomListener listener : listeners) {
            listener.onReceiveMessages(messages);
        }
    }

    /**
     * Forwards the revoked message's client id and timestamp unchanged.
     */
    private static void dispatchMessageRevoked(CopyOnWriteArraySet<V2NIMChatroomListener> listeners, String messageClientId, long timestamp) {
        for (final V2NIMChatroomListener listener : listeners) {
            listener.onMessageRevokedNotification(messageClientId, timestamp);
        }
    }

    /**
     * Copies host and port directly from the internal address and takes the rest from its getters.
     * The descriptive string is the address's toString(), and the operation type comes from its
     * operation object.
     */
    private static V2NIMLinkAddress toLinkAddress(LinkAddress address) {
        return new V2NIMLinkAddress(
                address.host,
                address.port,
                address.getIpProtocol(),
                address.getTransportProtocol(),
                address.getProxyAddress(),
                address.toString(),
                address.getOperation().getOperationType()
        );
    }

    /**
     * Handler.post queues the runnable on the handler's looper and returns at once. Runnables
     * posted here run one after another in the order they were posted.
     */
    public static void post(Runnable r) {
        handler.post(r);
    }

    /**
     * 优先使用任务自带的 Handler，没有时使用默认 Handler
     */
    public static void post(Runnable r, Transaction task) {
        // A null task is treated like a task without its own handler. Either way the default
        // handler is used.
        Handler h = task == null ? null : task.getHandler();
        if (h == null) {
            h = handler;
        }

        // Runnables sent to a task's handler are not ordered against those queued on the default
        // handler.
        h.post(r);
    }
}
