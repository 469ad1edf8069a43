/*
 * Whether the app is in the foreground.
 */
package com.netease.nimlib.ipc.model;

public class AppStatus {

    private final boolean foreground;

    public AppStatus(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isForeground() {
        return foreground;
    }
}
