/*
 * A set that keeps at most its capacity of items: adding past it drops the oldest.
 */
package com.netease.nimlib.argcheck;

import java.util.LinkedHashSet;

public class BoundedSet<T> {

    private final int capacity;
    private final LinkedHashSet<T> items = new LinkedHashSet<>();

    public BoundedSet(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void add(T item) {
        items.remove(item);
        items.add(item);
        while (items.size() > capacity) {
            items.remove(items.iterator().next());
        }
    }

    public synchronized boolean contains(T item) {
        return items.contains(item);
    }

    public synchronized void remove(T item) {
        items.remove(item);
    }
}
