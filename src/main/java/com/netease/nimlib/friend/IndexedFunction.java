/*
 * Transformers handed to CollectionUtils, chosen by index: 25 turns a received QChatMessageImpl
 * into the QChatMessage the observers get.
 */
package com.netease.nimlib.friend;

import com.netease.nimlib.argcheck.CollectionUtils;
import com.netease.nimlib.qchat.QChatAttachmentHelper;
import com.netease.nimlib.qchat.model.QChatMessageImpl;

@SuppressWarnings("rawtypes")
public final class IndexedFunction implements CollectionUtils.Transformer {

    private final int index;

    public IndexedFunction(int index) {
        this.index = index;
    }

    @Override
    public Object transform(Object from) {
        switch (index) {
            case 25:
                return QChatAttachmentHelper.convertToQChatMessage((QChatMessageImpl) from);
            default:
                throw new IllegalArgumentException("no transformer " + index);
        }
    }
}
