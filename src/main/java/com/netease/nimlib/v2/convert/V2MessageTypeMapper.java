package com.netease.nimlib.v2.convert;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageType;

/**
 * Message types between the V1 (MsgTypeEnum) and V2 (V2NIMMessageType) forms; both carry the same
 * value.
 */
public final class V2MessageTypeMapper {

    private V2MessageTypeMapper() {
    }

    /** Null for a type the V2 form does not name. */
    public static V2NIMMessageType fromIMMessage(IMMessage message) {
        int value = message.getMsgType().getValue();
        for (V2NIMMessageType type : V2NIMMessageType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

    public static MsgTypeEnum toLegacyType(V2NIMMessageType type) {
        return MsgTypeEnum.typeOfValue(type.getValue());
    }

    public static int toTypeValue(V2NIMMessageType type) {
        return type.getValue();
    }
}
