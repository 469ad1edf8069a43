/*
 * QChat's own link: connects to the address in the settings, tells its listener when the link is
 * up (2) or down (0) or when there is no address, writes requests and hands every frame it reads,
 * as an event, to the QChat core's response worker.
 */
package com.netease.nimlib.qchat.link;

import android.text.TextUtils;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.handler.EventHandler;
import com.netease.nimlib.biz.response.ResponseParser.RawResponse;
import com.netease.nimlib.ipc.message.IpcRequest;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.net.PacketMarshaller;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.qchat.QChatLegacyCore;

public class QChatLinkManager {

    private static final String TAG = "QChatLinkManager";

    public interface LinkListener {
        void onLinkFailed(int reason);

        void onConnectionChanged(int state);

        void dispatchEvent(BaseEvent.FailureEvent event);
    }

    private final LinkListener listener;
    private String appKey;

    public QChatLinkManager(LinkListener listener) {
        this.listener = listener;
    }

    public void connect(String appKey) {
        this.appKey = appKey;
        connect();
    }

    /**
     * Connects again with the app key of the last connect.
     */
    public void connect() {
        String address = QChatLinkClient.getInstance().lookUpAddress();
        if (TextUtils.isEmpty(address)) {
            Logger2.info(TAG, "no qchat link address, app key " + appKey);
            listener.onLinkFailed(415);
            return;
        }
        QChatLinkClient.getInstance().connect(address, new QChatLinkClient.Callback() {
            @Override
            public void onConnected() {
                listener.onConnectionChanged(2);
            }

            @Override
            public void onDisconnected() {
                listener.onConnectionChanged(0);
            }

            @Override
            public void onFrame(RawResponse raw) {
                PushPacket body = new PushPacket();
                try {
                    if (raw.body.remaining() > 0) {
                        raw.body.unpack(body);
                    }
                } catch (Exception e) {
                    Logger2.warn(TAG, "bad qchat frame " + raw.header + ": " + e.getMessage());
                    return;
                }
                EventHandler worker = QChatLegacyCore.getCallbackRegistry(QChatLegacyCore.getSingleton()).getSession("Default_QChat_Id");
                if (worker != null) {
                    worker.handle(new BaseEvent(raw.header, body));
                }
            }
        });
    }

    public void disconnect() {
        QChatLinkClient.getInstance().close();
    }

    public void stop() {
        QChatLinkClient.getInstance().close();
    }

    /**
     * A request that can't be written fails at once with 415.
     */
    public void send(IpcRequest request) {
        if (!QChatLinkClient.getInstance().send(PacketMarshaller.marshal(request.getHeader(), request.getBody()))) {
            listener.dispatchEvent(BaseEvent.FailureEvent.create(request.getRequest().getParams(), 415));
        }
    }

    /**
     * Reconnects are scheduled by the login's manager; the link keeps no network state of its own.
     */
    public void onNetworkAvailable(boolean available) {
        Logger2.info(TAG, "network available " + available + ", link connected " + QChatLinkClient.getInstance().isConnected());
    }

    public String getLinkInfo() {
        return "qchat link " + QChatLinkClient.getInstance().getLinkAddress() + (QChatLinkClient.getInstance().isConnected() ? " connected" : " closed");
    }
}
