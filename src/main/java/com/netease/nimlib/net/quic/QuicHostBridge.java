/*
 * Supplies host-app services to the QUIC channel. Background state comes from
 * QuicChannel.isAppInBackground, which asks PushManager. Security config comes from
 * QuicConnectionFactory.resolveSecurityConfig.
 */
package com.netease.nimlib.net.quic;

import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.quic.SecurityConfig;
import com.netease.nimlib.quic.SecurityConfigResolver;

public final class QuicHostBridge implements QuicChannel.AppStateProvider, SecurityConfigResolver {
    @Override
    public boolean isAppInBackground() {
        return QuicChannel.isAppInBackground();
    }

    @Override
    public SecurityConfig resolve(LinkAddress linkAddress) {
        return QuicConnectionFactory.resolveSecurityConfig(linkAddress);
    }
}
