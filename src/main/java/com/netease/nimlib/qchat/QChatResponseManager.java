/*
 * Keeps one response TaskExecutor and one QChatSessionWorker per session id, both created lazily
 * while running. All workers share a single listener that forwards events, plain or cached, to the
 * active QChatLegacyCore. start must run before getSession returns anything. stop halts and clears
 * every executor and worker, so later requests after a restart build fresh ones.
 */
package com.netease.nimlib.qchat;

import com.netease.nimlib.biz.listener.ResponseListener;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.concurrent.executor.TaskExecutor;
import com.netease.nimlib.qchat.protocol.QChatSessionWorker;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class QChatResponseManager {

    private final ConcurrentMap<String, TaskExecutor> responseThreads = new ConcurrentHashMap<String, TaskExecutor>();

    private final ConcurrentMap<String, QChatSessionWorker> sessions = new ConcurrentHashMap<String, QChatSessionWorker>();

    private ResponseListener listener = new ResponseListener() {

        @Override
        public boolean handleEvent(BaseEvent event) {
            return QChatLegacyCore.getActiveCore().dispatch(event);
        }

        @Override
        public boolean handleCachedEvent(BaseEvent event) {
            return QChatLegacyCore.getActiveCore().dispatchCached(event);
        }


    };

    /**
     * Starts false, so both getters return null until start is called.
     */
    private boolean running;

    /**
     * The executor is created and started on first use for a session id, named "QChat-Response-"
     * plus the id. It is reentered from the synchronized getSession while the same monitor is
     * held.
     */
    private synchronized TaskExecutor getResponseThread(String sessionId) {
        if (!running) {
            return null;
        }
        TaskExecutor responseThread = responseThreads.get(sessionId);
        if (responseThread == null) {
            responseThread = new TaskExecutor("QChat-Response-" + sessionId, TaskExecutor.DEFAULT_OPTIONS, false);
            responseThread.start();
            responseThreads.put(sessionId, responseThread);
        }
        return responseThread;
    }

    public synchronized QChatSessionWorker getSession(String sessionId) {
        if (!running) {
            return null;
        }
        QChatSessionWorker worker = sessions.get(sessionId);
        if (worker == null) {
            TaskExecutor responseThread = getResponseThread(sessionId);
            if (responseThread == null) {
                return null;
            }
            // Each worker is bound to its session's executor and to the shared listener.
            worker = new QChatSessionWorker(responseThread, listener);
            sessions.put(sessionId, worker);
        }
        return worker;
    }

    /**
     * The flag is cleared before the executors are stopped, so getters called after stop return
     * null instead of recreating executors.
     */
    public synchronized void stop() {
        running = false;
        for (TaskExecutor thread : responseThreads.values()) {
            thread.stop();
        }
        responseThreads.clear();
        sessions.clear();
    }

    public synchronized void start() {
        running = true;
    }
}
