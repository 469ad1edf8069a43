/*
 * Asks for a page of collected items (service 7, command 29): tag 1 the type (0 all), tag 2 the
 * limit, tag 3 1 when the total is wanted.
 */
package com.netease.nimlib.biz.request.ext;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class QueryCollectRequest extends BaseRequest {

    private final int type;
    private final int limit;
    private final boolean withTotal;
    private final boolean needSave;

    public QueryCollectRequest(int type, int limit, boolean withTotal, boolean needSave) {
        this.type = type;
        this.limit = limit;
        this.withTotal = withTotal;
        this.needSave = needSave;
    }

    @Override
    public byte getServiceId() {
        return 7;
    }

    @Override
    public byte getCommandId() {
        return 29;
    }

    @Override
    public PushPacket packRequest() {
        return new PushPacket().put(1, type).put(2, limit).put(3, withTotal ? 1 : 0);
    }

    /**
     * The V2 caller wants the total with the page.
     */
    public boolean withTotal() {
        return withTotal;
    }

    /**
     * The page fetched is kept in the store.
     */
    public boolean needSave() {
        return needSave;
    }
}
