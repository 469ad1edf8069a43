package com.netease.nimlib.qchat.response;

import com.netease.nimlib.push.packet.marshal.Property;
import com.netease.nimlib.qchat.model.QChatInviteApplyRecordImpl;

import java.util.ArrayList;

/**
 * Reads the records of a server's invite and apply history, one body each.
 */
public final class InviteApplyOfServerHandler {

    private InviteApplyOfServerHandler() {
    }

    /**
     * The record read from the body joins the list, and is the result.
     */
    @SuppressWarnings("unchecked")
    public static QChatInviteApplyRecordImpl collectRecord(ArrayList list, Property property) {
        QChatInviteApplyRecordImpl record = QChatInviteApplyRecordImpl.fromPacket(property);
        list.add(record);
        return record;
    }
}
