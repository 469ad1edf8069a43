/*
 * A request of this client to the server: its service and command ids, its tagged body and the
 * context its answer goes to.
 */
package com.netease.nimlib.biz.request;

import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.task.RequestContext;

public abstract class BaseRequest implements Request {

    private PacketHeader header;
    private RequestContext requestContext;
    private boolean fromLocal;
    private boolean ignoreResponse;
    private boolean loginRequest;
    private boolean fromV2;

    public abstract byte getServiceId();

    public abstract byte getCommandId();

    /**
     * The tagged body, or null when the request has none.
     */
    public abstract PushPacket packRequest();

    public PacketHeader getHeader() {
        if (header == null) {
            header = new PacketHeader(getServiceId(), getCommandId());
        }
        return header;
    }

    /**
     * True for a request the SDK made itself (a sync, an ack), not for one its user called.
     */
    public boolean isFromLocal() {
        return fromLocal;
    }

    public void setFromLocal(boolean fromLocal) {
        this.fromLocal = fromLocal;
    }

    @Override
    public boolean isFromV2() {
        return fromV2;
    }

    public boolean isV2Request() {
        return isFromV2();
    }

    public void setFromV2(boolean fromV2) {
        this.fromV2 = fromV2;
    }

    /**
     * A request made by a call of the V2 API: its answer is handed on in V2 models.
     */
    public void setV2Request(boolean v2Request) {
        setFromV2(v2Request);
    }

    /**
     * Marks the request that logs a link in (a chat-room enter).
     */
    public void setLoginRequest(boolean loginRequest) {
        this.loginRequest = loginRequest;
    }

    /**
     * True once the caller no longer wants the answer (it gave up waiting): the handler drops it.
     */
    public boolean shouldIgnoreResponse() {
        return ignoreResponse;
    }

    public void setIgnoreResponse(boolean ignoreResponse) {
        this.ignoreResponse = ignoreResponse;
    }

    /**
     * The call's parameters: the header and the context the call was made in.
     */
    public Params getParams() {
        if (params == null) {
            params = new Params(this);
        }
        return params;
    }

    private Params params;

    public static class Params {
        private final BaseRequest request;
        private Object context;

        Params(BaseRequest request) {
            this.request = request;
        }

        public PacketHeader getHeader() {
            return request.getHeader();
        }

        public Object getContext() {
            return context;
        }

        public void setContext(Object context) {
            this.context = context;
        }
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public RequestContext getContext() {
        return requestContext;
    }

    public void setContext(RequestContext requestContext) {
        setRequestContext(requestContext);
    }

    @Override
    public Object getTransaction() {
        return requestContext;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + getHeader();
    }
}
