/*
 * QChat's link protocol: its service id and command ids, the login's body, and the codes after
 * which logging in again may succeed.
 */
package com.netease.nimlib.qchat.link;

import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.qchat.param.QChatLoginParam;

import java.util.UUID;

public final class QChatLinkHelper {

    public static final byte SERVICE_ID = 24;
    public static final byte CMD_LOGIN = 2;
    public static final byte CMD_LOGOUT = 3;
    /** Pushed: this client was kicked out (tag 1 the reason, tag 2 the kicking device). */
    public static final byte CMD_KICKED_OUT = 5;
    public static final byte CMD_KICK_OTHER_CLIENTS = 6;
    public static final byte CMD_ONLINE_STATUS = 7;
    public static final byte CMD_SUBSCRIBE = 8;
    public static final byte CMD_PUSH_PACKET = 9;
    public static final byte CMD_SEND_MESSAGE = 10;
    /** Pushed: a message of another client. */
    public static final byte CMD_RECEIVE_MESSAGE = 11;
    /** A NOS upload token (answer: 1 bucket, 2 object, 3 token). */
    public static final byte CMD_NOS_TOKEN = 12;
    /** A download token for a URL (answer: 1 token). */
    public static final byte CMD_URL_TOKEN = 13;

    /** This installation's device id, sent at login; other clients kick it by it. */
    public static final String DEVICE_ID = UUID.randomUUID().toString();

    private QChatLinkHelper() {
    }

    /**
     * A link that timed out or broke, a busy server (398, 399) or a server error may let a later
     * login through; a refused login (wrong token, unknown account, kicked, forbidden) won't.
     */
    public static boolean shouldReconnect(int code) {
        return code == 408 || code == 415 || code == 398 || code == 399 || code >= 500;
    }

    /**
     * 1 app key, 2 account, 3 token, 4 device id.
     */
    public static PushPacket buildLoginInfo(QChatLoginParam param) {
        return new PushPacket()
                .put(1, param.getAppKey() == null ? "" : param.getAppKey())
                .put(2, param.getAccount())
                .put(3, param.getToken())
                .put(4, DEVICE_ID);
    }
}
