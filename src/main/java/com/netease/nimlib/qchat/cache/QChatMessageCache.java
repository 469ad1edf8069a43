/*
 * Keeps a message whose state changed (a failed send, say) in the QChat message cache.
 */
package com.netease.nimlib.qchat.cache;

import com.netease.nimlib.qchat.QChatCacheManager;
import com.netease.nimlib.qchat.model.QChatMessageImpl;
import com.netease.nimlib.sdk.qchat.model.QChatMessage;

public final class QChatMessageCache {

    private QChatMessageCache() {
    }

    public static void update(QChatMessage message) {
        if (message instanceof QChatMessageImpl) {
            QChatCacheManager.getInstance().cacheMessage((QChatMessageImpl) message);
        }
    }
}
