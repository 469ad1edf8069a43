/*
 * Holds one process-wide list of observers and calls each with every message passed to dispatch,
 * in the order they were added. updateSession looks up the session's latest kept message and posts
 * a SessionInfo built from it through EventDispatcher. When no message is kept, the posted
 * SessionInfo carries only the session's id and type. containsMessage matches a set against a
 * message's uuid.
 */
package com.netease.nimlib.session.dispatch;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.MessageIgnoreChecker;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.session.SessionInfo;
import com.netease.nimlib.task.EventDispatcher;
import com.netease.nimlib.v2.message.common.MessageBase;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the messages this client sent, once the server took them, to the session observers; a
 * session refreshed (its team changed) goes out as a SessionInfo made from its latest kept message.
 */
public final class SessionDispatcher {

    private static final SessionDispatcher instance = new SessionDispatcher();

    /**
     * Copy-on-write: an observer added or removed while a dispatch runs does not disturb the loop
     * in progress, which walks the list as it stood when the loop began.
     */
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

    public void updateSession(String sessionId, SessionTypeEnum sessionType) {
        // sessionType must not be null, since its numeric value is what the store query takes.
        IMMessageImpl latest = MsgDBHelper.queryLatestSessionUpdateMessage(sessionId, sessionType.getValue());
        SessionInfo session;
        if (latest != null) {
            // The message's own status and time feed the SessionInfo.
            session = MessageIgnoreChecker.buildSessionInfo(latest, latest.getStatus(), latest.getTime());
        } else {
            // Nothing kept for the session: it still goes out, with every field but its id and
            // type at its default.
            session = new SessionInfo();
            session.setContactId(sessionId);
            session.setSessionType(sessionType);
        }
        EventDispatcher.dispatchSessionInfo(session);
    }

    /**
     * Whether the set (of client ids) holds the message's.
     */
    public static boolean containsMessage(Set set, IMMessage message) {
        // Matches only on the message's uuid.
        return set.contains(message.getUuid());
    }

    public interface Observer {
        void onMessageSent(MessageBase message);
    }
}
