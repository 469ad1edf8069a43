/*
 * Holds request tasks until they are answered. While paused, submitted tasks wait and are sent
 * when it starts again; a response goes to the task whose request it answers (same serial,
 * service and command). release fails the waiting tasks with 415.
 */
package com.netease.nimlib.biz.handler;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.PacketHeader;

import java.util.ArrayList;
import java.util.List;

public class RequestHandler {

    /**
     * Tasks submitted while paused, in order; start sends them and moves them to sent.
     */
    private final List<RequestTask> waiting = new ArrayList<>();
    /**
     * Tasks sent and not yet answered; only these are matched against responses.
     */
    private final List<RequestTask> sent = new ArrayList<>();
    /**
     * True from construction, so submit sends at once until pause is called.
     */
    private boolean started = true;

    public void init() {
        started = true;
    }

    public void release() {
        List<RequestTask> all;
        // Both lists are emptied under the lock and each task fails outside it, so a task's
        // onError can call back into this handler.
        synchronized (this) {
            all = new ArrayList<>(waiting);
            all.addAll(sent);
            waiting.clear();
            sent.clear();
        }
        for (RequestTask task : all) {
            task.onError(415);
        }
    }

    public void start() {
        List<RequestTask> queued;
        synchronized (this) {
            started = true;
            queued = new ArrayList<>(waiting);
            waiting.clear();
            // Tasks join sent before they are sent, so an answer that arrives quickly still finds
            // them.
            sent.addAll(queued);
        }
        for (RequestTask task : queued) {
            task.send();
        }
    }

    public synchronized void pause() {
        started = false;
    }

    public boolean submit(RequestTask task) {
        synchronized (this) {
            if (!started) {
                waiting.add(task);
                // While paused, true means the task was queued, not sent.
                return true;
            }
            sent.add(task);
        }
        // Otherwise the result is send's own; the task is already in sent.
        return task.send();
    }

    public synchronized BaseRequest matchRequest(BaseEvent event) {
        RequestTask task = find(event.getHeader());
        return task == null ? null : task.getRequest();
    }

    public boolean onResponse(BaseEvent event) {
        RequestTask task;
        synchronized (this) {
            task = find(event.getHeader());
            if (task == null) {
                return false;
            }
            // The task is removed before handleEvent, so a second answer with the same header
            // finds nothing and returns false.
            sent.remove(task);
        }
        task.handleEvent(event);
        return true;
    }

    /**
     * Pushes answer no task here.
     */
    public boolean onNotification(BaseEvent event) {
        return false;
    }

    private RequestTask find(PacketHeader header) {
        for (RequestTask task : sent) {
            PacketHeader request = task.getRequest().getHeader();
            // All three ids must match and the first match wins, so two tasks with serial 5 but
            // commands 2 and 3 are told apart.
            if (request.getSerialId() == header.getSerialId() && request.getServiceId() == header.getServiceId()
                    && request.getCommandId() == header.getCommandId()) {
                return task;
            }
        }
        return null;
    }
}
