/*
 * A sent message, its send ended, kept as the message of its session: stored in its final state,
 * with the time and server id the server's answer (tags 7 and 12) gives it.
 */
package com.netease.nimlib.session;

import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.v2.message.common.MessageBase;
import com.netease.nimlib.v2.message.model.MessageConvertResult;

import java.util.Collections;

public final class SessionMessageUtils {

    private SessionMessageUtils() {
    }

    public static void updateSessionMessage(MessageBase message, PushPacket packet) {
        IMMessageImpl stored = message instanceof MessageConvertResult
                ? ((MessageConvertResult) message).getMessage()
                : message instanceof IMMessageImpl ? (IMMessageImpl) message : null;
        if (stored == null) {
            return;
        }
        if (packet != null && packet.getLong(7) > 0) {
            stored.setTime(packet.getLong(7));
        }
        if (packet != null && packet.getLong(12) > 0) {
            stored.setServerId(packet.getLong(12));
        }
        MsgDBHelper.saveMessages(Collections.singletonList(stored));
    }

    /**
     * A send that failed: the message kept as it is.
     */
    public static void updateSessionMessage(MessageBase message) {
        updateSessionMessage(message, null);
    }
}
