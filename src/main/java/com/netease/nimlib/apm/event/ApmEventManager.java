/*
 * The SDK's performance (APM) events: each one recorded with its name, attributes, priority and time, kept
 * (the latest MAX_EVENTS) for the uploader to take, and written to the file log.
 */
package com.netease.nimlib.apm.event;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.report.model.DualStackEventModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ApmEventManager {

    private static final int MAX_EVENTS = 500;
    private static final ApmEventManager instance = new ApmEventManager();

    private final LinkedList<Event> events = new LinkedList<>();

    public static ApmEventManager getInstance() {
        return instance;
    }

    /**
     * @param priority how urgently the uploader should take it (0 for the default)
     */
    public void recordEvent(String name, Map extra, long priority) {
        Map<String, Object> copy = new HashMap<>();
        if (extra != null) {
            for (Object entry : extra.entrySet()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
                copy.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
        Event event = new Event(name, Collections.unmodifiableMap(copy), priority, System.currentTimeMillis());
        synchronized (events) {
            events.add(event);
            if (events.size() > MAX_EVENTS) {
                events.removeFirst();
            }
        }
        Logger2.d("ApmEventManager", "record " + name + " " + copy);
    }

    /**
     * Records a link's dual-stack connect outcome.
     */
    public void addEvent(DualStackEventModel model) {
        recordEvent(DualStackEventModel.EVENT_KEY, model.toMap(), 0L);
    }

    /**
     * The kept events of that name, oldest first.
     */
    public List<Event> getEvents(String name) {
        List<Event> result = new ArrayList<>();
        synchronized (events) {
            for (Event event : events) {
                if (event.name.equals(name)) {
                    result.add(event);
                }
            }
        }
        return result;
    }

    public static final class Event {
        public final String name;
        public final Map<String, Object> extra;
        public final long priority;
        public final long timestamp;

        Event(String name, Map<String, Object> extra, long priority, long timestamp) {
            this.name = name;
            this.extra = extra;
            this.priority = priority;
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            return name + extra;
        }
    }
}
