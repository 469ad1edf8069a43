/*
 * Holds three endpoint URLs and an enabled flag. The constructor copies the URLs from the SDK
 * options once, so later changes to those options do not reach an existing instance. After
 * construction, each setter replaces one value on its own.
 */
package com.netease.nimlib.v2.config;

import com.netease.nimlib.SdkConfig;

/**
 * Endpoint settings, initialized from the SDK options.
 */
public class EndpointConfig {

    private String primaryUrl;

    private String secondaryUrl;

    private String backupUrl;

    /**
     * Starts as true. The constructor does not touch it, so only setEnabled changes it.
     */
    private boolean enabled = true;

    /**
     * Calls SdkConfig.getOptions() three times, so the options must already exist when this runs;
     * if getOptions() returns null, a NullPointerException is thrown.
     */
    public EndpointConfig() {
        primaryUrl = SdkConfig.getOptions().getPrimaryUrl();
        secondaryUrl = SdkConfig.getOptions().getSecondaryUrl();
        backupUrl = SdkConfig.getOptions().getBackupUrl();
    }

    public String getPrimaryUrl() {
        return primaryUrl;
    }

    public String getSecondaryUrl() {
        return secondaryUrl;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPrimaryUrl(String primaryUrl) {
        this.primaryUrl = primaryUrl;
    }

    public void setSecondaryUrl(String secondaryUrl) {
        this.secondaryUrl = secondaryUrl;
    }

    public void setBackupUrl(String backupUrl) {
        this.backupUrl = backupUrl;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
