/*
 * A QChat server answered that it is busy (399): the link's address is forgotten, so the next
 * connect looks it up again.
 */
package com.netease.nimlib.qchat.link;

import com.netease.nimlib.log.file.core.Logger2;

public final class QChatErrorHandler {

    private static final QChatErrorHandler instance = new QChatErrorHandler();

    public static QChatErrorHandler getInstance() {
        return instance;
    }

    public void handleError() {
        Logger2.info("QChatErrorHandler", "server busy, forget link address " + QChatLinkClient.getInstance().getLinkAddress());
        QChatLinkClient.getInstance().forgetAddress();
    }
}
