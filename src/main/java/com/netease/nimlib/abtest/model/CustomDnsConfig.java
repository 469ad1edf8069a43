package com.netease.nimlib.abtest.model;

/**
 * The custom DNS settings of the A/B config; -1 marks a value that is not set.
 */
public final class CustomDnsConfig {
    public final boolean enabled;
    public final int features;
    public final int timeout;
    public final int chances;

    public CustomDnsConfig(boolean enabled, int features, int timeout, int chances) {
        this.enabled = enabled;
        this.features = features;
        this.timeout = timeout;
        this.chances = chances;
    }
}
