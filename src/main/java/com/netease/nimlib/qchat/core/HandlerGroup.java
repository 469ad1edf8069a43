/*
 * Routes tasks and server events across a set of per-session request handlers kept in a map keyed
 * by session id. submit creates the sub-handler for a QChatSession's id on first use and forwards
 * the task to it. matchRequest, onResponse and onNotification ask each sub-handler in turn and
 * stop at the first one that claims the event. Each pass iterates over a copied list, so handlers
 * added or cleared meanwhile don't disturb it. release and removeAll release every sub-handler and
 * then empty the map.
 */
package com.netease.nimlib.qchat.core;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.handler.RequestHandler;
import com.netease.nimlib.biz.handler.RequestTask;
import com.netease.nimlib.biz.request.BaseRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandlerGroup extends RequestHandler {
    /**
     * Collections.synchronizedMap locks single get and put calls, but iteration must hold the
     * map's own lock too, which snapshotHandlers does.
     */
    private final Map<String, RequestHandler> handlers = Collections.synchronizedMap(new HashMap<String, RequestHandler>(1));

    private Map<String, RequestHandler> getHandlers() {
        return handlers;
    }

    @Override
    public void init() {
        // sub handlers are initialized when they are created
    }

    @Override
    public void release() {
        // Takes the group monitor, the same one the synchronized methods and getOrCreateHandler
        // use, so no sub-handler can be added between releasing and clearing.
        synchronized (HandlerGroup.this) {
            for (RequestHandler handler : snapshotHandlers()) {
                handler.release();
            }
            handlers.clear();
        }
    }

    @Override
    public BaseRequest matchRequest(BaseEvent event) {
        // The copy follows HashMap order, so which sub-handler wins when several could match is
        // not fixed.
        for (RequestHandler handler : snapshotHandlers()) {
            BaseRequest request = handler.matchRequest(event);
            if (request != null) {
                return request;
            }
        }
        return null;
    }

    public synchronized void startAll() {
        for (RequestHandler handler : snapshotHandlers()) {
            handler.start();
        }
    }

    public synchronized void pauseAll() {
        for (RequestHandler handler : snapshotHandlers()) {
            handler.pause();
        }
    }

    public synchronized void removeAll() {
        for (RequestHandler handler : snapshotHandlers()) {
            handler.release();
        }
        handlers.clear();
    }

    @Override
    public boolean submit(RequestTask task) {
        // Only QChatSession tasks are routed; any other task returns false without reaching a
        // sub-handler.
        if (task instanceof QChatSession) {
            String key = ((QChatSession) task).getId();
            RequestHandler subHandler = getOrCreateHandler(key);
            if (subHandler != null && subHandler.submit(task)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onResponse(BaseEvent event) {
        for (RequestHandler handler : snapshotHandlers()) {
            if (handler.onResponse(event)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onNotification(BaseEvent event) {
        for (RequestHandler handler : snapshotHandlers()) {
            if (handler.onNotification(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copying under the map's lock keeps a concurrent put or clear from breaking the iteration
     * with ConcurrentModificationException.
     */
    private List<RequestHandler> snapshotHandlers() {
        synchronized (handlers) {
            return new ArrayList<>(handlers.values());
        }
    }

    private RequestHandler getOrCreateHandler(String key) {
        // The unlocked get serves the usual hit; on a miss the lookup repeats under the group lock
        // so two threads submitting the same id create only one handler.
        RequestHandler subHandler = getHandlers().get(key);
        if (subHandler == null) {
            synchronized (HandlerGroup.this) {
                subHandler = handlers.get(key);
                if (subHandler == null) {
                    subHandler = new RequestHandler();
                    subHandler.init();
                    handlers.put(key, subHandler);
                }
            }
        }
        return subHandler;
    }
}
