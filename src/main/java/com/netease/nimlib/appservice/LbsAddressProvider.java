/*
 * Where the chat-room address lookup is asked: the URLs set in the SDK's server settings
 * (ServerAddresses.chatroomLbs), else those of the SDK's region.
 */
package com.netease.nimlib.appservice;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.sdk.SDKOptions;

import java.util.List;

public final class LbsAddressProvider {

    private LbsAddressProvider() {
    }

    public static List<String> getLbsAddresses() {
        SDKOptions options = SdkConfig.getOptions();
        List<String> configured = options == null ? null : options.getServerAddresses().chatroomLbs;
        if (configured != null && !configured.isEmpty()) {
            return configured;
        }
        return AppServiceConfigFactory.forRegion(options == null ? null : options.appServiceRegion).getChatroomLbs();
    }
}
