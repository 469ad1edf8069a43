package com.netease.nimlib.session.dispatch;

import com.netease.nimlib.v2.message.common.MessageBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the messages this client sent, once the server took them, to the session observers.
 */
public final class SessionDispatcher {

    private static final SessionDispatcher instance = new SessionDispatcher();

    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    private SessionDispatcher() {
    }

    public static SessionDispatcher getInstance() {
        return instance;
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void dispatch(MessageBase message) {
        for (Observer observer : observers) {
            observer.onMessageSent(message);
        }
    }

    public interface Observer {
        void onMessageSent(MessageBase message);
    }
}
