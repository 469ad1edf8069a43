package com.netease.nimlib.qchat.response;

import com.netease.nimlib.push.packet.marshal.Property;
import com.netease.nimlib.qchat.model.QChatInviteApplyRecordImpl;

import java.util.ArrayList;

/**
 * Reads the records of the account's own invite and apply history: the same bodies as a
 * server's.
 */
public final class InviteApplyOfSelfHandler {

    private InviteApplyOfSelfHandler() {
    }

    public static QChatInviteApplyRecordImpl collectRecord(ArrayList list, Property property) {
        return InviteApplyOfServerHandler.collectRecord(list, property);
    }
}
