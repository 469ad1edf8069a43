/*
 * Describes one retrieved reference source by name, icon, title, description, time and url. It has
 * value equality over all six fields and a text form that masks the url unless debug logging is
 * on.
 */
package com.netease.nimlib.sdk.ai.model;

import com.netease.nimlib.argcheck.UrlMasker;
import com.netease.nimlib.log.file.core.Logger2;

import java.io.Serializable;
import java.util.Objects;

public class NIMAIRAGInfo implements Serializable {
    private String name = "";
    private String icon = "";
    private String title = "";
    private String description = "";
    private long time = 0;
    private String url = "";

    @Override
    public boolean equals(Object o) {
        // The instanceof check also rejects null. Strings are compared through Objects.equals, so
        // two null fields count as equal.
        if (!(o instanceof NIMAIRAGInfo)) {
            return false;
        }
        final NIMAIRAGInfo that = (NIMAIRAGInfo) o;
        return time == that.time &&
                Objects.equals(name, that.name) &&
                Objects.equals(icon, that.icon) &&
                Objects.equals(title, that.title) &&
                Objects.equals(description, that.description) &&
                Objects.equals(url, that.url);
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects always get equal
        // hashes.
        return Objects.hash(name, icon, title, description, time, url);
    }

    @Override
    public String toString() {
        // Only debug logging prints the url in full; otherwise it is passed through
        // UrlMasker.mask.
        if (Logger2.isDebugEnabled()) {
            return "NIMAIRAGInfo{name='" + this.name + "', icon='" + this.icon + "', title='" + this.title + "', description='" + this.description + "', time=" + this.time + ", url='" + this.url + "'}";
        }

        return "NIMAIRAGInfo{name='" +
                this.name +
                "', icon='" +
                this.icon +
                "', title='" +
                this.title +
                "', description='" +
                this.description +
                "', time=" +
                this.time +
                ", url='" +
                UrlMasker.mask(this.url) +
                "'}";

    }

    /**
     * Arguments replace the empty-string defaults exactly as given, so fields can become null
     * here.
     */
    public NIMAIRAGInfo(String name, String icon, String title, String description, long time, String url) {
        this.name = name;
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.time = time;
        this.url = url;
    }

    /**
     * Keeps the empty-string defaults and a time of 0.
     */
    private NIMAIRAGInfo() {
    }
}
