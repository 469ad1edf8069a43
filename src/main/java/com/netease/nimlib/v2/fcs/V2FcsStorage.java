package com.netease.nimlib.v2.fcs;

import com.netease.nimlib.biz.fcs.FcsStorage;

/**
 * The V2 FCS storage of one suffix and scenario, as the plugin entry hands it out.
 */
public class V2FcsStorage implements FcsStorage {

    private final String suffix;
    private final int scenario;

    public V2FcsStorage(String suffix, int scenario) {
        this.suffix = suffix;
        this.scenario = scenario;
    }
}
