/*
 * Defers one list notification. The task stores a list and a kind code, and run() passes the list
 * unchanged to the one EventDispatcher notify method that the code selects.
 */
package com.netease.nimlib.task;

import java.util.List;

/**
 * Hands a list to one of the dispatcher's notification methods, selected by {@code kind}.
 */
public final class ListTask implements Runnable {

    /**
     * Codes 0 to 11 map to named notifications. Any other value, including a negative one, runs
     * notifyItemsCleared.
     */
    public final int kind;
    public final List something;

    /**
     * Keeps the caller's list reference, so changes the caller makes before run() executes are
     * what gets dispatched.
     */
    public ListTask(List something, int kind) {
        this.kind = kind;
        this.something = something;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                EventDispatcher.notifyUserInfoChanged(something);
                break;
            case 1:
                EventDispatcher.notifyEvents(something);
                break;
            case 2:
                EventDispatcher.notifyMessageReceipts(something);
                break;
            case 3:
                EventDispatcher.notifyItemsAdded(something);
                break;
            case 4:
                EventDispatcher.notifyItemsUpdated(something);
                break;
            case 5:
                EventDispatcher.notifyItemsRemoved(something);
                break;
            case 6:
                EventDispatcher.notifyItemsDeleted(something);
                break;
            case 7:
                EventDispatcher.notifyItemsChanged(something);
                break;
            case 8:
                EventDispatcher.notifyItemsReceived(something);
                break;
            case 9:
                EventDispatcher.notifyItemsSynced(something);
                break;
            case 10:
                EventDispatcher.notifyItemsLoaded(something);
                break;
            case 11:
                EventDispatcher.notifyItemsRevoked(something);
                break;
            // Catches every code above 11 and every negative code.
            default:
                EventDispatcher.notifyItemsCleared(something);
                break;
        }
    }
}
