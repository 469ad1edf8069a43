/*
 * The kind of network the device is on, as reported: its value is the network class of
 * NetworkUtils.getNetworkClass.
 */
package com.netease.nimlib.apm.model;

public enum NetworkType {
    NONE(0),
    WIFI(1),
    MOBILE(2);

    private final int value;

    NetworkType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * null for a class that names no type.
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
