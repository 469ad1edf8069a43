/*
 * Tells the SDK's observers of the message pins changed: the V1 observers the pin records, the
 * V2 ones the pin notifications.
 */
package com.netease.nimlib.ipc;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessagePinState;
import com.netease.nimlib.session.MsgPinRecord;
import com.netease.nimlib.v2.message.model.MessagePinImpl;
import com.netease.nimlib.v2.message.model.MessagePinNotificationImpl;
import com.netease.nimlib.v2.message.model.MessageReferConverter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one process-wide list of observers and calls each one, in the order they were added, when
 * a message pin is added, updated or removed. The V1 calls hand over the pin record, and the V2
 * calls hand over a pin notification. Registering and notifying share only the static list, so
 * they can be called in any order from any thread.
 */
public final class NotificationCenter {

    /**
     * A copy-on-write list, so each loop walks a snapshot. An observer that adds or removes
     * observers inside a callback causes no ConcurrentModificationException, and the change takes
     * effect from the next notification.
     */
    private static final List<Observer> observers = new CopyOnWriteArrayList<>();

    private NotificationCenter() {
    }

    /**
     * Duplicates are kept: an observer added twice is called twice per event, and one
     * removeObserver call drops only one of the two entries.
     */
    public static void addObserver(Observer observer) {
        observers.add(observer);
    }

    public static void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public static void notifyPinAdded(MsgPinRecord pin) {
        for (Observer observer : observers) {
            observer.onPinAdded(pin);
        }
    }

    public static void notifyPinUpdated(MsgPinRecord pin) {
        for (Observer observer : observers) {
            observer.onPinUpdated(pin);
        }
    }

    public static void notifyPinRemoved(MsgPinRecord pin) {
        for (Observer observer : observers) {
            observer.onPinRemoved(pin);
        }
    }

    /**
     * A pin this client added through the V2 API, told as pinned.
     */
    public static void notifyV2PinAdded(MsgPinRecord pin) {
        // The pinned notification's operator is the logged-in account from AppConfig.getAccount().
        // The ext and both times are copied from the record's pin, and the message reference is
        // built from the record's key.
        notifyV2PinChanged(new MessagePinNotificationImpl(V2NIMMessagePinState.V2NIM_MESSAGE_PIN_STEATE_PINNED,
                new MessagePinImpl(MessageReferConverter.fromMessageKey(pin.getKey()), AppConfig.getAccount(),
                        pin.getPin().getExt(), pin.getPin().getCreateTime(), pin.getPin().getUpdateTime())));
    }

    public static void notifyV2PinUpdated(MessagePinNotificationImpl notification) {
        notifyV2PinChanged(notification);
    }

    public static void notifyV2PinRemoved(MessagePinNotificationImpl notification) {
        notifyV2PinChanged(notification);
    }

    private static void notifyV2PinChanged(MessagePinNotificationImpl notification) {
        for (Observer observer : observers) {
            observer.onV2PinChanged(notification);
        }
    }

    public interface Observer {

        default void onPinAdded(MsgPinRecord pin) {
        }

        default void onPinUpdated(MsgPinRecord pin) {
        }

        default void onPinRemoved(MsgPinRecord pin) {
        }

        /**
         * Every method has an empty default, so an observer overrides only the events it handles.
         */
        default void onV2PinChanged(MessagePinNotificationImpl notification) {
        }
    }
}
