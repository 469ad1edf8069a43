/*
 * Routes an incoming packet to its handler: the response class by service and command id, the
 * handler by response class (the shape plugins give in responseHandlers()). Joined to the link
 * as one of BizManager's dispatchers: it takes pushes and answers to requests alike, and hands a
 * handler the request an answer belongs to.
 */
package com.netease.nimlib.biz;

import com.netease.nimlib.biz.handler.ResponseHandler;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.biz.response.ResponseParser.RawResponse;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.push.packet.pack.UnpackException;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ResponseRegistry implements BizManager.Dispatcher {

    private static final String TAG = "ResponseRegistry";

    private static final ResponseRegistry instance = new ResponseRegistry();

    private final Map<Integer, Class<? extends Response>> responseClasses = new ConcurrentHashMap<>();
    private final Map<Class<? extends Response>, ResponseHandler> handlers = new ConcurrentHashMap<>();
    private volatile boolean installed;

    private ResponseRegistry() {
        ResponseTable.registerAll(this);
    }

    public static ResponseRegistry getInstance() {
        return instance;
    }

    /**
     * Joins the registry to the link's dispatcher once.
     */
    public static void install() {
        synchronized (instance) {
            if (!instance.installed) {
                instance.installed = true;
                BizManager.getInstance().addDispatcher(instance);
            }
        }
    }

    /**
     * Packets of this service and command are read as this class (it has a constructor taking the
     * header and the body) and go to the handler, which is shared by every class it is given for.
     */
    public void register(int serviceId, int commandId, Class<? extends Response> responseClass, ResponseHandler handler) {
        responseClasses.put(key(serviceId, commandId), responseClass);
        if (handler != null) {
            handlers.put(responseClass, handler);
        }
    }

    public void addHandlers(Map<Class<? extends Response>, ResponseHandler> plugin) {
        handlers.putAll(plugin);
    }

    public Class<? extends Response> getResponseClass(int serviceId, int commandId) {
        return responseClasses.get(key(serviceId, commandId));
    }

    /**
     * The event for an answer that goes to its request's callback: of the class registered for
     * its ids (reading the rest of the packet), else a plain one.
     */
    public BaseEvent newEvent(PacketHeader header, PushPacket body, PacketBuffer rest) {
        Class<? extends Response> responseClass = getResponseClass(header.getServiceId(), header.getCommandId());
        if (responseClass != null && BaseEvent.class.isAssignableFrom(responseClass)) {
            try {
                BaseEvent event = (BaseEvent) responseClass.getConstructor(PacketHeader.class, PushPacket.class).newInstance(header, body);
                event.unpackBody(rest);
                return event;
            } catch (Exception e) {
                Logger2.warn(TAG, "cannot read " + header + " as " + responseClass.getSimpleName() + ": " + e);
            }
        }
        return new BaseEvent(header, body);
    }

    /**
     * False, leaving the packet to the next dispatcher, when no class or no handler is known for
     * its ids.
     */
    @Override
    public boolean dispatch(RawResponse raw, boolean fromLink) {
        PacketHeader header = raw.header;
        Class<? extends Response> responseClass = getResponseClass(header.getServiceId(), header.getCommandId());
        ResponseHandler handler = responseClass == null ? null : handlers.get(responseClass);
        if (handler == null) {
            return false;
        }
        PushPacket body = new PushPacket();
        try {
            if (raw.body != null && raw.body.remaining() > 0) {
                raw.body.unpack(body);
            }
        } catch (UnpackException e) {
            Logger2.warn(TAG, "bad body " + header + ": " + e.getMessage());
        }
        try {
            Constructor<? extends Response> constructor = responseClass.getConstructor(PacketHeader.class, PushPacket.class);
            Response response = constructor.newInstance(header, body);
            if (response instanceof BaseEvent) {
                ((BaseEvent) response).unpackBody(raw.body);
                ((BaseEvent) response).setRequest(raw.request);
            }
            handler.handleResponse(response);
        } catch (Exception e) {
            Logger2.warn(TAG, "handler " + handler.getClass().getSimpleName() + " failed on " + header + ": " + e);
        }
        return true;
    }

    private static int key(int serviceId, int commandId) {
        return ((serviceId & 0xFF) << 8) | (commandId & 0xFF);
    }
}
