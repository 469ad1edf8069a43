package com.netease.nimlib.session;

/**
 * The message database's helpers.
 */
public final class MsgDBHelper {
    private MsgDBHelper() {
    }

    /**
     * The A/B switch under which database arguments given as null are stored as empty strings.
     */
    public static volatile boolean abTestSelected;
}
