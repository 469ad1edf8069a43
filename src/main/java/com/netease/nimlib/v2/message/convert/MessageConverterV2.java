package com.netease.nimlib.v2.message.convert;

import com.netease.nimlib.sdk.v2.message.V2NIMMessage;
import com.netease.nimlib.session.IMMessageImpl;

/**
 * Hands a stored (V1) message out as a V2 message.
 */
public class MessageConverterV2 {

    /** Null for a null message. */
    public static V2NIMMessage convert(IMMessageImpl message) {
        return message == null ? null : new StoredMessage(message);
    }

    private static final class StoredMessage implements V2NIMMessage {
        private final IMMessageImpl message;

        StoredMessage(IMMessageImpl message) {
            this.message = message;
        }

        @Override
        public String getMessageClientId() {
            return message.getMessageClientId();
        }

        @Override
        public long getCreateTime() {
            return message.getTime();
        }

        @Override
        public String toString() {
            return "V2NIMMessage{messageClientId='" + getMessageClientId() + "', createTime=" + getCreateTime() + '}';
        }
    }
}
