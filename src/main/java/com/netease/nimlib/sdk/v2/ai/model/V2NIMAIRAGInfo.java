/*
 * A source an AI answer drew on (V2 API): its name, icon, title, description, time and link.
 */
package com.netease.nimlib.sdk.v2.ai.model;

import java.io.Serializable;

/**
 * Describes one source an AI answer drew on. All six values go to the constructor at once and are
 * exposed read-only, so the object cannot change after it is built.
 */
public class V2NIMAIRAGInfo implements Serializable {

    private final String name;
    private final String icon;
    private final String title;
    private final String description;
    /**
     * This is a primitive long, so an absent time reads as 0; the code gives it no unit.
     */
    private final long time;
    private final String url;

    public V2NIMAIRAGInfo(String name, String icon, String title, String description, long time, String url) {
        this.name = name;
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.time = time;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }
}
