/*
 * An address of the IM link reached over TLS: "host:port", with the "@domain" the server's
 * certificate is checked against after it when the address lookup gives one.
 */
package com.netease.nimlib.push.tls;

import com.netease.nimlib.push.net.lbs.LinkAddress;

public class TlsLinkAddress extends LinkAddress {

    public TlsLinkAddress(String link) {
        super(link);
        setLinkType(LinkProtocol.TLS);
    }
}
