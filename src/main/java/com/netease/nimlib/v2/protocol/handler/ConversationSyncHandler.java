/*
 * Handles conversation sync notifies, pushed by the server or made from the online sync a message
 * carries: each conversation's synced data is stored with the conversation
 * (V2ConversationDBHelper), over what it held.
 */
package com.netease.nimlib.v2.protocol.handler;

import com.netease.nimlib.biz.handler.BaseHandler;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.v2.conversation.cache.V2ConversationDBHelper;
import com.netease.nimlib.v2.protocol.notify.ConversationSyncNotify;

public class ConversationSyncHandler extends BaseHandler {

    @Override
    public void handle(BaseEvent event) {
        handle((ConversationSyncNotify) event);
    }

    public static void handle(ConversationSyncNotify notify) {
        Logger2.debug("ConversationSyncHandler", "sync notify " + notify.getNotifyProperty() + ", data " + notify.getDataList().size());
        for (PushPacket data : notify.getDataList()) {
            V2ConversationDBHelper.getInstance().saveSyncData(data);
        }
    }
}
