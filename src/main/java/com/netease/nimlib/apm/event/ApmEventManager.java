/*
 * The SDK's performance (APM) events: each one recorded with its name, attributes and time, kept
 * (the latest MAX_EVENTS) for the uploader to take, and written to the file log.
 */
package com.netease.nimlib.apm.event;

import com.netease.nimlib.log.file.core.Logger2;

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
     * @param timestamp when it happened, in ms; 0 for now
     */
    public void recordEvent(String name, Map extra, long timestamp) {
        Map<String, Object> copy = new HashMap<>();
        if (extra != null) {
            for (Object entry : extra.entrySet()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
                copy.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
        Event event = new Event(name, Collections.unmodifiableMap(copy), timestamp > 0 ? timestamp : System.currentTimeMillis());
        synchronized (events) {
            events.add(event);
            if (events.size() > MAX_EVENTS) {
                events.removeFirst();
            }
        }
        Logger2.d("ApmEventManager", "record " + name + " " + copy);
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
        public final long timestamp;

        Event(String name, Map<String, Object> extra, long timestamp) {
            this.name = name;
            this.extra = extra;
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            return name + extra;
        }
    }
}
