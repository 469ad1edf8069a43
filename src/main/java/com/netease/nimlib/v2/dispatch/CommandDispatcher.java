/*
 * Hands a team command that took effect (its fields, tag 3 the account that made it) to the
 * observers of team commands.
 */
package com.netease.nimlib.v2.dispatch;

import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CommandDispatcher {

    private static final List<Observer> observers = new CopyOnWriteArrayList<>();

    private CommandDispatcher() {
    }

    public static void addObserver(Observer observer) {
        observers.add(observer);
    }

    public static void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public static void dispatch(PushPacket packet, boolean fromSelf) {
        for (Observer observer : observers) {
            observer.onCommand(packet, fromSelf);
        }
    }

    public interface Observer {

        void onCommand(PushPacket packet, boolean fromSelf);
    }
}
