/*
 * Holds a region's xsz links as a fixed value: the main link and read-only copies of the backup
 * and WebSocket lists.
 */
package com.netease.nimlib.appservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The xsz link of a region config: the main link, its backups and the WebSocket links.
 */
public final class XszConfig {
    private final String link;
    private final List<String> linkBackups;
    private final List<String> webSocketLinks;

    public XszConfig(String link, List<String> linkBackups, List<String> webSocketLinks) {
        this.link = link;
        // Copied before wrapping, so the caller's later edits don't show here; a null list throws
        // NullPointerException.
        this.linkBackups = Collections.unmodifiableList(new ArrayList<>(linkBackups));
        this.webSocketLinks = Collections.unmodifiableList(new ArrayList<>(webSocketLinks));
    }

    public String getLink() {
        return link;
    }

    public List<String> getLinkBackups() {
        return linkBackups;
    }

    public List<String> getWebSocketLinks() {
        return webSocketLinks;
    }
}
