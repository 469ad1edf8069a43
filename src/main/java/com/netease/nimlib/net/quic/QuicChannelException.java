/*
 * A TransportException that also carries the link protocol it was raised for, so the protocol
 * appears in the text when the exception is printed or logged.
 */
package com.netease.nimlib.net.quic;

import com.netease.nimlib.avsignalling.handler.HandlerUtils;
import com.netease.nimlib.net.transport.core.TransportException;
import com.netease.nimlib.push.net.lbs.LinkAddress.LinkProtocol;

public class QuicChannelException extends TransportException {
    private final LinkProtocol linkType;


    public QuicChannelException(LinkProtocol linkType, String msg) {
        super(msg);
        this.linkType = linkType;
    }

    public QuicChannelException(LinkProtocol linkType, String msg, Throwable cause) {
        super(msg, cause);
        this.linkType = linkType;
    }

    @Override
    public String toString() {
        // Produces text like NimChannelException{linkType=QUIC, super=...} with the parent's
        // toString in place of the dots and a closing brace added by appendWithChar.
        StringBuilder sb = new StringBuilder("NimChannelException{linkType=");
        sb.append(this.linkType);
        sb.append(", super=");
        return HandlerUtils.appendWithChar(sb, super.toString(), '}');
    }
}
