/*
 * Incoming packets before their body is read. The link hands each one to BizManager, which pairs
 * responses with their requests and hands every other packet on as it came.
 */
package com.netease.nimlib.biz.response;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;

public class ResponseParser {

    public static class RawResponse {
        public PacketHeader header;
        public PacketBuffer body;
        /**
         * The request this packet answers, once BizManager has paired it; null for a push.
         */
        public BaseRequest request;
    }
}
