package com.netease.nimlib.session;

import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.v2.message.common.MessageBase;
import com.netease.nimlib.v2.message.common.MessageConverterV2;
import com.netease.nimlib.v2.message.model.MessageConvertResult;

import java.util.Collections;

/**
 * Keeps a sent message among its session's messages once its send is answered, so that the
 * session's latest message is found in the store.
 */
public final class SessionMessageUtils {

    private SessionMessageUtils() {
    }

    /**
     * The send succeeded: the message is kept, with the server's time (tag 7) and server id
     * (tag 12) from the answer when it carries them.
     */
    public static void updateSessionMessage(MessageBase message, PushPacket answer) {
        IMMessageImpl stored = toStored(message);
        if (stored == null) {
            return;
        }
        if (answer != null && answer.has(7)) {
            stored.setTime(answer.getLong(7));
        }
        if (answer != null && answer.has(12)) {
            stored.setServerId(answer.getLong(12));
        }
        keep(stored);
    }

    /**
     * The send failed: the message is kept as it is (its status is set by the caller).
     */
    public static void updateSessionMessage(MessageBase message) {
        IMMessageImpl stored = toStored(message);
        if (stored != null) {
            keep(stored);
        }
    }

    private static IMMessageImpl toStored(MessageBase message) {
        if (message instanceof IMMessageImpl) {
            return (IMMessageImpl) message;
        }
        return message instanceof MessageConvertResult ? MessageConverterV2.convertToV1((MessageConvertResult) message) : null;
    }

    private static void keep(IMMessageImpl message) {
        if (MsgDBHelper.queryMessageByUuid(message.getUuid()) != message) {
            MsgDBHelper.saveMessages(Collections.singletonList(message));
        }
    }
}
