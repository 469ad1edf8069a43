/*
 * How the SDK hides values in what it logs.
 */
package com.netease.nimlib.sdk.misc.model;

public class LogDesensitizationConfig {

    private final boolean hideDownloadUrl;

    public LogDesensitizationConfig(boolean hideDownloadUrl) {
        this.hideDownloadUrl = hideDownloadUrl;
    }

    /**
     * Whether download URLs are encoded before they are logged.
     */
    public boolean isHideDownloadUrl() {
        return hideDownloadUrl;
    }
}
