package com.netease.nimlib.plugin.interact;

/**
 * What the signalling plugin tells other parts: the current value of one of its events, by the
 * event's observer name ("<observer interface>/<method>"); null when it has none.
 */
public interface ISignallingInteract {

    Object getEventData(String eventName);
}
