/*
 * Decides which report events are dropped before they are recorded: an event is dropped when a
 * filter is set for its key and the filter does not accept the event's fields.
 */
package com.netease.nimlib.report.filter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EventFilter {

    private static final EventFilter instance = new EventFilter();

    private final Map<String, Filter> filters = new ConcurrentHashMap<>();

    private EventFilter() {
    }

    public static EventFilter getInstance() {
        return instance;
    }

    public boolean isFiltered(String eventKey, Map<String, Object> event) {
        Filter filter = filters.get(eventKey);
        return filter != null && !filter.accept(event);
    }

    interface Filter {
        boolean accept(Map<String, Object> event);
    }
}
