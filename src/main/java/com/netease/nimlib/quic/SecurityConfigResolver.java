/*
 * Supplies the SecurityConfig to use for a given LinkAddress.
 */
package com.netease.nimlib.quic;

import com.netease.nimlib.push.net.lbs.LinkAddress;

public interface SecurityConfigResolver {
    SecurityConfig resolve(LinkAddress linkAddress);
}
