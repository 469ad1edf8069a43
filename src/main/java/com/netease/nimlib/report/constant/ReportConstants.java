/*
 * Names the reports use.
 */
package com.netease.nimlib.report.constant;

public final class ReportConstants {

    private ReportConstants() {
    }

    /**
     * Where a chat room's addresses came from: the address lookup (LBS), the app's callback
     * (USER), a room-token request over the IM link (IM_LINK_V1), or the lookup over the IM link
     * (CHATROOM_IM_LBS).
     */
    public enum CallerSource {
        LBS,
        USER,
        IM_LINK_V1,
        CHATROOM_IM_LBS
    }
}
