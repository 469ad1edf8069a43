/*
 * Collected items from the V1 model to the V2 one.
 */
package com.netease.nimlib.v2.message.model;

import com.netease.nimlib.sdk.v2.message.V2NIMCollection;
import com.netease.nimlib.session.CollectInfoImpl;

public final class CollectionConverter {

    private CollectionConverter() {
    }

    /**
     * Null in gives null out.
     */
    public static V2NIMCollection toV2Collection(CollectInfoImpl info) {
        if (info == null) {
            return null;
        }
        // The numeric id becomes its decimal text, for example 42 becomes "42". All other fields
        // pass through unchanged.
        return new V2NIMCollection(String.valueOf(info.getId()), info.getType(), info.getData(), info.getExt(),
                info.getUniqueId(), info.getCreateTime(), info.getUpdateTime());
    }
}
