/*
 * Adapts a Long and a mode flag into a CollectionUtils.Transformer. Each Map.Entry it is given
 * goes to QChatCacheManager.transformByValue when the mode is 0, and to transformByKey for any
 * other mode.
 */
package com.netease.nimlib.qchat;

import com.netease.nimlib.argcheck.CollectionUtils;

import java.util.Map;

public final class MapEntryTransformer implements CollectionUtils.Transformer {

    public final Long value;

    public final int type;

    public MapEntryTransformer(Long value, int type) {
        this.type = type;
        this.value = value;
    }

    @Override
    public final Object transform(Object entry) {
        switch (this.type) {
            case 0:
                return QChatCacheManager.transformByValue(value, (Map.Entry) entry);
            default:
                return QChatCacheManager.transformByKey(value, (Map.Entry) entry);
        }
    }
}
