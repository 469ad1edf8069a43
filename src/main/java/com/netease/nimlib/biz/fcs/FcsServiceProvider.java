/*
 * Supplies the fallback FcsManager, a storage for a suffix and scenario, and the high-availability
 * configuration.
 */
package com.netease.nimlib.biz.fcs;

import com.netease.nimlib.highavailable.HighAvailableConfig;

public interface FcsServiceProvider {
    FcsManager getManager();

    FcsStorage getStorage(String suffix, int scenario);

    HighAvailableConfig getConfig();
}
