/*
 * Ends the handling of cached message packets: the cache entry of each packet handled holds the
 * message kept for it, so that a later edit or push of the message finds it.
 */
package com.netease.nimlib.biz.handler.dispatch;

import com.netease.nimlib.session.MessageCacheManager;
import com.netease.nimlib.session.MsgDBHelper;

import java.util.List;

public final class MessageHandlerDispatcher {

    private MessageHandlerDispatcher() {
    }

    public static void dispatch(List<MessageCacheManager.Update> updates) {
        MessageCacheManager cache = MessageCacheManager.getInstance();
        for (MessageCacheManager.Update update : updates) {
            if (update.isProcessed()) {
                cache.update(cache.lookup(update.getPacket()), MsgDBHelper.queryMessageByUuid(update.getUuid()));
            }
        }
    }
}
