package com.netease.nimlib.report.event;

/**
 * Link events: who started the link step being reported.
 */
public final class LinkEvent {

    private LinkEvent() {
    }

    public enum Trigger {
        USER
    }
}
