/*
 * Adapts record collection to CollectionUtil.Transformer. Each object passed in is cast to
 * Property and handed, with the shared list, to a collectRecord method chosen by type, and that
 * method's return value is the transform result.
 */
package com.netease.nimlib.biz.message.handler;

import com.netease.nimlib.push.packet.marshal.Property;
import com.netease.nimlib.qchat.response.InviteApplyOfServerHandler;
import com.netease.nimlib.qchat.response.InviteApplyOfSelfHandler;
import com.netease.nimlib.argcheck.CollectionUtils;

import java.util.ArrayList;

public final class ListTransformer implements CollectionUtils.Transformer {

    public final int type;
    public final ArrayList list;

    public ListTransformer(int type, ArrayList list) {
        this.type = type;
        this.list = list;
    }

    @Override
    public final Object transform(Object obj) {
        // 0 and 1 pick fixed handlers; any other value, negatives included, falls through to the
        // self-invite handler.
        switch (type) {
            case 0:
                return MessageListHandler.collectRecord(list, (Property) obj);
            case 1:
                return InviteApplyOfServerHandler.collectRecord(list, (Property) obj);
            default:
                return InviteApplyOfSelfHandler.collectRecord(list, (Property) obj);
        }
    }
}
