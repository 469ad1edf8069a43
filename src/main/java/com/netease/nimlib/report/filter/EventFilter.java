package com.netease.nimlib.report.filter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The filters set per event key: an event its key's filter does not accept is not recorded.
 */
public final class EventFilter {

    private static final EventFilter instance = new EventFilter();

    private final Map<String, RecordFilter> filters = new ConcurrentHashMap<>();

    public static EventFilter getInstance() {
        return instance;
    }

    /**
     * A null filter lets every event of the key through again.
     */
    public void setFilter(String eventKey, RecordFilter filter) {
        if (filter == null) {
            filters.remove(eventKey);
        } else {
            filters.put(eventKey, filter);
        }
    }

    public boolean isFiltered(String eventKey, Map<String, Object> event) {
        RecordFilter filter = eventKey == null ? null : filters.get(eventKey);
        return filter != null && !filter.accept(event);
    }
}
