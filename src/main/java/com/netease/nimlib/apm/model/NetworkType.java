/*
 * The network a report was made on, from the network class NetworkUtils.getNetworkClass gives.
 */
package com.netease.nimlib.apm.model;

public enum NetworkType {
    NONE(0, "none"),
    WIFI(1, "wifi"),
    MOBILE(2, "mobile"),
    ETHERNET(3, "ethernet");

    private final int networkClass;
    private final String value;

    NetworkType(int networkClass, String value) {
        this.networkClass = networkClass;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * null for a class of no known type.
     */
    public static NetworkType fromNetworkClass(int networkClass) {
        for (NetworkType type : values()) {
            if (type.networkClass == networkClass) {
                return type;
            }
        }
        return null;
    }
}
