/*
 * Tells the SDK's observers what the server changed: the black list, the user's config, the
 * events published by the users subscribed to, the read receipts of P2P sessions; the V2 user
 * listeners hear of the black list and the users' profiles; and how the messages sent and
 * edited end: their status (V1 and V2), their sessions, their team receipts.
 */
package com.netease.nimlib.task;

import com.netease.nimlib.sdk.event.model.Event;
import com.netease.nimlib.sdk.friend.model.BlackListChangedNotify;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageSendingState;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.SessionInfo;
import com.netease.nimlib.sdk.v2.user.V2NIMUser;
import com.netease.nimlib.sdk.v2.user.V2NIMUserListener;
import com.netease.nimlib.user.UserInfo;
import com.netease.nimlib.user.UserInfoDBHelper;
import com.netease.nimlib.v2.friend.model.FriendAddApplication;
import com.netease.nimlib.v2.message.model.MessageConvertResult;
import com.netease.nimlib.v2.network.model.LoginClientChange;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A static hub with two registries, the Observer list and the V2NIMUserListener list. Each notify
 * or dispatch method runs on the calling thread and tells the observers in the order they were
 * added. No call is wrapped in try/catch, so an exception from one observer reaches the caller and
 * the observers after it are not told.
 */
public final class EventDispatcher {

    /**
     * Copy-on-write, so a loop walks a snapshot. An observer added or removed during a
     * notification takes effect from the next one and causes no ConcurrentModificationException.
     * Duplicates are kept: one observer added twice is told twice, and remove drops only one
     * occurrence.
     */
    private static final List<Observer> observers = new CopyOnWriteArrayList<>();

    private EventDispatcher() {
    }

    public static void addObserver(Observer observer) {
        observers.add(observer);
    }

    public static void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public static void notifyItemsAdded(List<?> items) {
        notifyItems(ItemChange.ADDED, items);
    }

    public static void notifyItemsUpdated(List<?> items) {
        notifyItems(ItemChange.UPDATED, items);
    }

    public static void notifyItemsRemoved(List<?> items) {
        notifyItems(ItemChange.REMOVED, items);
    }

    public static void notifyItemsDeleted(List<?> items) {
        notifyItems(ItemChange.DELETED, items);
    }

    public static void notifyItemsChanged(List<?> items) {
        notifyItems(ItemChange.CHANGED, items);
    }

    public static void notifyItemsReceived(List<?> items) {
        notifyItems(ItemChange.RECEIVED, items);
    }

    public static void notifyItemsSynced(List<?> items) {
        notifyItems(ItemChange.SYNCED, items);
    }

    public static void notifyItemsLoaded(List<?> items) {
        notifyItems(ItemChange.LOADED, items);
    }

    public static void notifyItemsRevoked(List<?> items) {
        notifyItems(ItemChange.REVOKED, items);
    }

    public static void notifyItemsCleared(List<?> items) {
        notifyItems(ItemChange.CLEARED, items);
    }

    /**
     * The shared body of the ten notifyItems* wrappers. The same list instance goes to every
     * observer, so a change one observer makes to it is seen by the observers after it.
     */
    private static void notifyItems(ItemChange change, List<?> items) {
        for (Observer observer : observers) {
            observer.onItems(change, items);
        }
    }

    /**
     * What happened to the items of a list notification (ListTask's kinds 3 and up).
     */
    public enum ItemChange {
        /**
         * Each constant belongs to exactly one notifyItems* wrapper, which passes it on together
         * with its list.
         */
        ADDED, UPDATED, REMOVED, DELETED, CHANGED, RECEIVED, SYNCED, LOADED, REVOKED, CLEARED
    }

    /**
     * Kept apart from the observers; only the black-list and user-profile notifications reach
     * these listeners.
     */
    private static final List<V2NIMUserListener> userListeners = new CopyOnWriteArrayList<>();

    public static void addListener(V2NIMUserListener listener) {
        userListeners.add(listener);
    }

    public static void removeListener(V2NIMUserListener listener) {
        userListeners.remove(listener);
    }

    /**
     * The V1 observers are all told first, and only then the V2 listeners. The added accounts are
     * looked up again for each listener: with 2 listeners and 3 added accounts, that makes 6
     * queries. An account with no stored info is sent as a V2NIMUser that holds only the account.
     */
    public static void notifyBlackListChanged(BlackListChangedNotify notify) {
        for (Observer observer : observers) {
            observer.onBlackListChanged(notify);
        }
        for (V2NIMUserListener listener : userListeners) {
            for (String account : notify.getAddedAccounts()) {
                UserInfo info = UserInfoDBHelper.queryUserInfo(account);
                listener.onBlockListAdded(info != null ? info.toV2User() : new V2NIMUser(account, null));
            }
            for (String account : notify.getRemovedAccounts()) {
                listener.onBlockListRemoved(account);
            }
        }
    }

    /**
     * The V2 list is built only when a listener exists, and only once. Every listener then gets
     * that same list, in the order of users.
     */
    public static void notifyUserInfoChanged(List<UserInfo> users) {
        for (Observer observer : observers) {
            observer.onUserInfoChanged(users);
        }
        if (!userListeners.isEmpty()) {
            List<V2NIMUser> v2Users = new ArrayList<>();
            for (UserInfo info : users) {
                v2Users.add(info.toV2User());
            }
            for (V2NIMUserListener listener : userListeners) {
                listener.onUserProfileChanged(v2Users);
            }
        }
    }

    public static void notifyUserConfigChanged(String config) {
        for (Observer observer : observers) {
            observer.onUserConfigChanged(config);
        }
    }

    /**
     * The account's other logged-in clients changed.
     */
    public static void dispatch(LoginClientChange change) {
        // Shares the name dispatch with other methods here; the overload is chosen by the argument
        // type.
        for (Observer observer : observers) {
            observer.onLoginClientChange(change);
        }
    }

    public static void notifyFriendChanged(FriendChangedNotify notify) {
        for (Observer observer : observers) {
            observer.onFriendChanged(notify);
        }
    }

    public static void notifyFriendAddApplication(FriendAddApplication application) {
        for (Observer observer : observers) {
            observer.onFriendAddApplication(application);
        }
    }

    public static void notifyFriendAddRejected(FriendAddApplication application) {
        for (Observer observer : observers) {
            observer.onFriendAddRejected(application);
        }
    }

    public static void notifyEvents(List<Event> events) {
        for (Observer observer : observers) {
            observer.onEvents(events);
        }
    }

    public static void notifyMessageReceipts(List<MessageReceipt> receipts) {
        for (Observer observer : observers) {
            observer.onMessageReceipts(receipts);
        }
    }

    /**
     * A message's status changed (its send ended).
     */
    public static void dispatchMessage(IMMessageImpl message) {
        for (Observer observer : observers) {
            observer.onMessageStatus(message);
        }
    }

    /**
     * A V2 message's sending state changed; the attachment's upload state is null when the
     * message has none uploading.
     */
    public static void dispatchMessageState(MessageConvertResult message, V2NIMMessageSendingState state, Object uploadState) {
        for (Observer observer : observers) {
            observer.onMessageState(message, state);
        }
    }

    /**
     * A session changed by a message (null: none changed, nothing is told).
     */
    public static void dispatchSessionInfo(SessionInfo session) {
        // Only this method checks its argument. The others pass a null straight on to every
        // observer.
        if (session == null) {
            return;
        }
        for (Observer observer : observers) {
            observer.onSessionUpdate(session);
        }
    }

    public static void dispatchTeamReceipts(List<TeamMessageReceipt> receipts) {
        for (Observer observer : observers) {
            observer.onTeamMessageReceipts(receipts);
        }
    }

    public static void notifyMessagesReceived(List<IMMessageImpl> messages) {
        for (Observer observer : observers) {
            observer.onMessagesReceived(messages);
        }
    }

    public static void notifyMessagesModified(List<IMMessageImpl> messages) {
        for (Observer observer : observers) {
            observer.onMessagesModified(messages);
        }
    }

    /**
     * Every callback has an empty default. An implementation overrides only the events it wants,
     * and a callback added here with a default leaves existing implementations compiling.
     */
    public interface Observer {

        default void onItems(ItemChange change, List<?> items) {
        }

        default void onBlackListChanged(BlackListChangedNotify notify) {
        }

        default void onUserInfoChanged(List<UserInfo> users) {
        }

        default void onUserConfigChanged(String config) {
        }

        default void onLoginClientChange(LoginClientChange change) {
        }

        default void onFriendChanged(FriendChangedNotify notify) {
        }

        default void onFriendAddApplication(FriendAddApplication application) {
        }

        default void onFriendAddRejected(FriendAddApplication application) {
        }

        default void onEvents(List<Event> events) {
        }

        default void onMessageReceipts(List<MessageReceipt> receipts) {
        }

        default void onMessageStatus(IMMessageImpl message) {
        }

        default void onMessageState(MessageConvertResult message, V2NIMMessageSendingState state) {
        }

        default void onSessionUpdate(SessionInfo session) {
        }

        default void onTeamMessageReceipts(List<TeamMessageReceipt> receipts) {
        }

        default void onMessagesReceived(List<IMMessageImpl> messages) {
        }

        default void onMessagesModified(List<IMMessageImpl> messages) {
        }
    }
}
