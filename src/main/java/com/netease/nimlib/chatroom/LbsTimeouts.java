/*
 * Time limits of the chat-room address lookup, and whether the SDK serves an overseas region
 * (where a lookup never holds up entering a room).
 */
package com.netease.nimlib.chatroom;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.sdk.NIMAppServiceRegion;
import com.netease.nimlib.sdk.SDKOptions;

public final class LbsTimeouts {

    private LbsTimeouts() {
    }

    /**
     * How long one lookup over HTTP may take: the SDK's request timeout.
     */
    public static int getTimeoutMs() {
        return SdkConfig.getTimeoutConfig().getRequestTimeoutMs();
    }

    /**
     * How long entering waits for the lookup before it goes on without it.
     */
    public static int getWaitTimeoutMs() {
        return getTimeoutMs();
    }

    public static boolean isOverseas() {
        SDKOptions options = SdkConfig.getOptions();
        NIMAppServiceRegion region = options == null ? null : options.appServiceRegion;
        return region != null && region != NIMAppServiceRegion.NIMAppServiceRegionCN;
    }
}
