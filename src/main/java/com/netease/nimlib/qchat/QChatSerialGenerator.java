/*
 * Serials of QChat's requests: the same sequence the request registry gives.
 */
package com.netease.nimlib.qchat;

import com.netease.nimlib.biz.RequestDispatcher;

public final class QChatSerialGenerator {

    private QChatSerialGenerator() {
    }

    public static short next() {
        return RequestDispatcher.nextSerial();
    }
}
