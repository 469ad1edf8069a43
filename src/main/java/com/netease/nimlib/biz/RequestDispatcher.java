/*
 * Requests sent on a link, by route id and serial: register gives a request without a serial the
 * next one and keeps it until its answer or failure takes it back; a failure found on this side
 * goes to the listener the request was registered with.
 */
package com.netease.nimlib.biz;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.PacketHeader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestDispatcher {

    public interface EventListener {
        void onEvent(BaseEvent.FailureEvent event);
    }

    private static final RequestDispatcher instance = new RequestDispatcher();

    private static final AtomicInteger serial = new AtomicInteger();

    private final Map<String, Entry> pending = new ConcurrentHashMap<>();

    public static RequestDispatcher getInstance() {
        return instance;
    }

    /**
     * The next serial of a request: never 0, which the server's pushes carry.
     */
    public static short nextSerial() {
        short next;
        do {
            next = (short) serial.incrementAndGet();
        } while (next == 0);
        return next;
    }

    /**
     * False when another request waiting under the id holds the same serial.
     */
    public boolean register(BaseRequest request, String id, EventListener listener) {
        PacketHeader header = request.getHeader();
        if (header.getSerialId() == 0) {
            header.setSerialId(nextSerial());
        }
        Entry entry = new Entry(request, listener);
        Entry old = pending.putIfAbsent(key(id, header.getSerialId()), entry);
        return old == null || old.request == request;
    }

    /**
     * Takes back the request the event answers (same serial, service and command); null if none.
     */
    public BaseRequest take(PacketHeader header, String id) {
        if (header.getSerialId() == 0) {
            return null;
        }
        Entry entry = pending.get(key(id, header.getSerialId()));
        if (entry == null || entry.request.getServiceId() != header.getServiceId()
                || entry.request.getCommandId() != header.getCommandId()) {
            return null;
        }
        pending.remove(key(id, header.getSerialId()));
        return entry.request;
    }

    public void dispatch(BaseEvent.FailureEvent event, String id) {
        Entry entry = pending.remove(key(id, event.getHeader().getSerialId()));
        if (entry != null && entry.listener != null) {
            entry.listener.onEvent(event);
        }
    }

    private static String key(String id, short serial) {
        return id + "#" + serial;
    }

    private static final class Entry {
        final BaseRequest request;
        final EventListener listener;

        Entry(BaseRequest request, EventListener listener) {
            this.request = request;
            this.listener = listener;
        }
    }
}
