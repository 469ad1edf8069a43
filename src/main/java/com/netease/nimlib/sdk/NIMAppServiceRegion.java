package com.netease.nimlib.sdk;

/**
 * The server region the SDK connects to. Each region has its own endpoint set.
 */
public enum NIMAppServiceRegion {
    NIMAppServiceRegionCN(0),
    NIMAppServiceRegionSG(1);

    private final int value;

    NIMAppServiceRegion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
