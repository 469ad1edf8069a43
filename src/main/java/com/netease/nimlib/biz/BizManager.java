/*
 * Sends requests over the IM link and takes what the link receives: a response is paired with the
 * request with its serial and offered, with it, to the dispatchers added here (the handlers'
 * registry plugs in through addDispatcher), then finishes the request when no dispatcher took it;
 * every other packet is handed on as it came to the dispatchers.
 */
package com.netease.nimlib.biz;

import com.netease.nimlib.apm.event.ApmEventManager;
import com.netease.nimlib.biz.callback.ResponseCallback;
import com.netease.nimlib.biz.option.RequestOption;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.biz.response.ResponseParser.RawResponse;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.net.NetworkConfig;
import com.netease.nimlib.push.net.PacketMarshaller;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.push.packet.pack.UnpackException;
import com.netease.nimlib.sdk.v2.auth.V2NIMReconnectDelayProvider;
import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.timesync.TimeSyncHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BizManager {

    /**
     * The result code a request gets when it cannot be sent or its link closes before the answer.
     */
    public static final int CODE_LINK_FAILED = 415;

    private static final BizManager instance = new BizManager();

    public volatile V2NIMReconnectDelayProvider reconnectDelayProvider;

    private final Map<Short, BaseRequest> pending = new ConcurrentHashMap<>();
    private final Map<BaseRequest, ResponseCallback> callbacks = new ConcurrentHashMap<>();
    private final List<Dispatcher> dispatchers = new CopyOnWriteArrayList<>();
    private volatile NetworkConfig link;
    private final TimeSyncHolder timeSync = new TimeSyncHolder();
    private short serial;

    public static BizManager getInstance() {
        return instance;
    }

    /**
     * The server's clock, from the server times the link answers with.
     */
    public TimeSyncHolder getTimeSync() {
        return timeSync;
    }

    /**
     * Where the link's events are recorded.
     */
    public ApmEventManager getEventManager() {
        return ApmEventManager.getInstance();
    }

    public void setLink(NetworkConfig link) {
        this.link = link;
    }

    public void addDispatcher(Dispatcher dispatcher) {
        dispatchers.add(dispatcher);
    }

    public void removeDispatcher(Dispatcher dispatcher) {
        dispatchers.remove(dispatcher);
    }

    /**
     * Gives the request the next serial (never 0, which the server's pushes carry) and writes it;
     * false, with the request finished as failed, when there is no link to write to.
     */
    public boolean send(BaseRequest request) {
        PacketHeader header = request.getHeader();
        synchronized (this) {
            if (++serial == 0) {
                serial = 1;
            }
            header.setSerialId(serial);
        }
        pending.put(header.getSerialId(), request);
        NetworkConfig l = link;
        if (l == null || !l.send(request)) {
            pending.remove(header.getSerialId());
            Logger2.warn("BizManager", "send failed, no link: " + request);
            finish(request, CODE_LINK_FAILED, null);
            return false;
        }
        return true;
    }

    /**
     * Sends the callback's request; its answer, or its failure to be sent or answered, goes to the
     * callback rather than to the dispatchers.
     */
    public boolean sendWithCallback(ResponseCallback callback) {
        callbacks.put(callback.getRequest(), callback);
        return send(callback.getRequest());
    }

    /**
     * With ACK the request is written with the next serial and nothing waits for an answer; false
     * when there is no link to write to.
     */
    public boolean send(BaseRequest request, RequestOption option) {
        if (option != RequestOption.ACK) {
            return send(request);
        }
        PacketHeader header = request.getHeader();
        synchronized (this) {
            if (++serial == 0) {
                serial = 1;
            }
            header.setSerialId(serial);
        }
        NetworkConfig l = link;
        return l != null && l.send(request);
    }

    /**
     * Sends a request of a part that shares the IM link (QChat bound to IM).
     */
    public boolean dispatchRequest(BaseRequest request) {
        return send(request);
    }

    public boolean dispatchSession(com.netease.nimlib.biz.handler.RequestTask task) {
        return send(task.getRequest());
    }

    /**
     * The request still waiting that the event answers; null if none.
     */
    public BaseRequest findRequest(com.netease.nimlib.biz.event.BaseEvent event) {
        PacketHeader header = event.getHeader();
        BaseRequest request = header.getSerialId() == 0 ? null : pending.get(header.getSerialId());
        return request != null && request.getServiceId() == header.getServiceId() && request.getCommandId() == header.getCommandId() ? request : null;
    }

    public boolean acceptEvent(com.netease.nimlib.biz.event.BaseEvent event) {
        return findRequest(event) != null;
    }

    /**
     * Finishes the request the event answers with the event's code; false when none waits for it.
     */
    public boolean handleEvent(com.netease.nimlib.biz.event.BaseEvent event) {
        BaseRequest request = findRequest(event);
        if (request == null || pending.remove(event.getHeader().getSerialId()) == null) {
            return false;
        }
        finish(request, event.getResCode(), event);
        return true;
    }

    public void notifyFailure(com.netease.nimlib.biz.event.BaseEvent.FailureEvent event, boolean fromLink) {
        if (!handleEvent(event)) {
            Logger2.debug("BizManager", "failure of no waiting request " + event.getHeader() + ", from link " + fromLink);
        }
    }

    /**
     * Called by the link for every frame it reads.
     */
    public void onReceive(RawResponse raw) {
        PacketHeader header = raw.header;
        BaseRequest request = header.getSerialId() == 0 ? null : pending.get(header.getSerialId());
        if (request != null && request.getServiceId() == header.getServiceId() && request.getCommandId() == header.getCommandId()) {
            if (!pending.remove(header.getSerialId(), request)) {
                return;
            }
            raw.request = request;
            ResponseCallback callback = callbacks.remove(request);
            if (callback != null) {
                callback.onResponse(event(header, raw.body, request));
                return;
            }
            for (Dispatcher dispatcher : dispatchers) {
                if (dispatcher.dispatch(raw, true)) {
                    return;
                }
            }
            PushPacket body = new PushPacket();
            try {
                if (raw.body.remaining() > 0) {
                    raw.body.unpack(body);
                }
            } catch (UnpackException e) {
                Logger2.warn("BizManager", "bad response body " + header + ": " + e.getMessage());
            }
            finish(request, header.getResCode(), new Response(header, body));
            return;
        }
        dispatch(raw, true);
    }

    /**
     * Hands a packet that answers no request to the dispatchers, in the order they were added,
     * until one takes it.
     */
    public void dispatch(RawResponse raw, boolean fromLink) {
        for (Dispatcher dispatcher : dispatchers) {
            if (dispatcher.dispatch(raw, fromLink)) {
                return;
            }
        }
        Logger2.debug("BizManager", "no dispatcher took " + raw.header);
    }

    /**
     * Called by the link when it closes: requests still waiting fail.
     */
    public void onLinkClosed() {
        List<BaseRequest> waiting = new ArrayList<>(pending.values());
        pending.clear();
        for (BaseRequest request : waiting) {
            finish(request, CODE_LINK_FAILED, null);
        }
    }

    private void finish(BaseRequest request, int code, Response response) {
        ResponseCallback callback = callbacks.remove(request);
        if (callback != null) {
            PacketHeader header = new PacketHeader(request.getServiceId(), request.getCommandId());
            header.setSerialId(request.getHeader().getSerialId());
            header.setResCode(code);
            callback.onResponse(event(header, null, request));
            return;
        }
        RequestContext context = request.getRequestContext();
        if (context != null) {
            context.setResultCode(code).setResult(response).finish();
        }
    }

    private static BaseEvent event(PacketHeader header, com.netease.nimlib.push.packet.pack.PacketBuffer rest, BaseRequest request) {
        PushPacket body = new PushPacket();
        try {
            if (rest != null && rest.remaining() > 0) {
                rest.unpack(body);
            }
        } catch (UnpackException e) {
            Logger2.warn("BizManager", "bad response body " + header + ": " + e.getMessage());
        }
        BaseEvent event = ResponseRegistry.getInstance().newEvent(header, body, rest);
        event.setRequest(request);
        return event;
    }

    public interface Dispatcher {

        /**
         * @return true when the packet was taken, so later dispatchers don't see it
         */
        boolean dispatch(RawResponse raw, boolean fromLink);
    }
}
