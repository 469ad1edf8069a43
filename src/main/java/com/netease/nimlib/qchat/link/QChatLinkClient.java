/*
 * QChat's TCP link: one socket at a time, frames in the SDK's packet format. Each connect starts
 * a new link; a link that is closed from this side reports nothing, one that breaks reports that
 * it is disconnected.
 */
package com.netease.nimlib.qchat.link;

import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.biz.response.ResponseParser.RawResponse;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.net.PacketMarshaller;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class QChatLinkClient {

    private static final String TAG = "QChatLinkClient";

    interface Callback {
        void onConnected();

        void onDisconnected();

        void onFrame(RawResponse raw);
    }

    private static final QChatLinkClient instance = new QChatLinkClient();

    private String address;
    private Socket socket;
    private int generation;

    public static QChatLinkClient getInstance() {
        return instance;
    }

    public synchronized String getLinkAddress() {
        return address;
    }

    synchronized void forgetAddress() {
        address = null;
    }

    /**
     * The link's address: the one in use, else the one in the settings; null when there is none.
     */
    synchronized String lookUpAddress() {
        if (TextUtils.isEmpty(address)) {
            address = SdkConfig.getOptions().serverConfig.qchatLink;
        }
        return address;
    }

    synchronized boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    void connect(final String hostPort, final Callback callback) {
        final int link;
        synchronized (this) {
            closeLocked();
            link = ++generation;
        }
        Thread thread = new Thread(() -> run(link, hostPort, callback), "QChat-Link");
        thread.setDaemon(true);
        thread.start();
    }

    private void run(int link, String hostPort, Callback callback) {
        Socket s = new Socket();
        try {
            int colon = hostPort.lastIndexOf(':');
            s.connect(new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1))), 10_000);
            synchronized (this) {
                if (link != generation) {
                    s.close();
                    return;
                }
                socket = s;
            }
            Logger2.info(TAG, "connected to " + hostPort);
            callback.onConnected();
            RawResponse raw;
            while ((raw = PacketMarshaller.unmarshal(s.getInputStream())) != null) {
                callback.onFrame(raw);
            }
        } catch (Exception e) {
            Logger2.info(TAG, "link " + hostPort + " ended: " + e);
        }
        boolean current;
        synchronized (this) {
            current = link == generation;
            if (current) {
                closeLocked();
            }
        }
        try {
            s.close();
        } catch (IOException ignored) {
            // closed
        }
        if (current) {
            callback.onDisconnected();
        }
    }

    synchronized boolean send(byte[] frame) {
        if (!isConnected()) {
            return false;
        }
        try {
            OutputStream out = socket.getOutputStream();
            out.write(frame);
            out.flush();
            return true;
        } catch (IOException e) {
            Logger2.info(TAG, "send failed: " + e);
            return false;
        }
    }

    /**
     * Closes the link from this side: it reports nothing.
     */
    synchronized void close() {
        generation++;
        closeLocked();
    }

    private void closeLocked() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed
            }
            socket = null;
        }
    }

    /**
     * The login got no answer in time: the link is dropped as broken, so it is reported
     * disconnected and a reconnect starts on a new one.
     */
    public void onLoginTimeout() {
        Socket s;
        synchronized (this) {
            s = socket;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // closed
            }
        }
    }
}
