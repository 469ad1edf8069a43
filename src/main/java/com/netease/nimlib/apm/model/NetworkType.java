/*
 * The network a report was made on, from the network class NetworkUtils.getNetworkClass gives; its
 * value is that class.
 */
package com.netease.nimlib.apm.model;

public enum NetworkType {
    NONE(0),
    WIFI(1),
    MOBILE(2),
    ETHERNET(3);

    private final int value;

    NetworkType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * null for a class of no known type.
     */
    public static NetworkType fromNetworkClass(int networkClass) {
        for (NetworkType type : values()) {
            if (type.value == networkClass) {
                return type;
            }
        }
        return null;
    }
}
