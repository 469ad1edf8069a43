package com.netease.nimlib.highavailable;

/**
 * The high-availability component as the FCS service provider hands it out.
 */
public interface HighAvailableConfig {
}
