/*
 * Switches the SDK reads from its running state.
 */
package com.netease.nimlib;

public final class RuntimeFlags {

    private RuntimeFlags() {
    }

    /**
     * A chat room's addresses may be asked over the IM link only while the IM is logged in.
     */
    public static boolean isImLinkFallbackEnabled() {
        return SdkStatus.isLoggedIn();
    }

    /**
     * Why the IM link can't be asked, for the log.
     */
    public static String getFallbackReason() {
        return "im status " + SdkStatus.getStatus();
    }
}
