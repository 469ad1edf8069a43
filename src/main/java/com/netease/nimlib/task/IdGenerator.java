/*
 * Ids of the V2 calls: unique within the process, never 0.
 */
package com.netease.nimlib.task;

import java.util.concurrent.atomic.AtomicInteger;

public final class IdGenerator {

    private static final AtomicInteger next = new AtomicInteger();

    private IdGenerator() {
    }

    public static int nextId() {
        int id = next.incrementAndGet();
        return id == 0 ? next.incrementAndGet() : id;
    }
}
