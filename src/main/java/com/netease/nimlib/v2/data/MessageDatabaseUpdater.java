/*
 * Writes a V2 message's state back to the stored message behind it.
 */
package com.netease.nimlib.v2.data;

import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.v2.message.model.MessageConvertResult;

import java.util.Collections;

public final class MessageDatabaseUpdater {

    private MessageDatabaseUpdater() {
    }

    /**
     * @param onlyIfKept write only a message already stored
     */
    public static void updateMessage(MessageConvertResult message, boolean onlyIfKept) {
        if (onlyIfKept && MsgDBHelper.queryMessageByUuid(message.getMessageClientId()) == null) {
            return;
        }
        MsgDBHelper.saveMessages(Collections.singletonList(message.getMessage()));
    }
}
