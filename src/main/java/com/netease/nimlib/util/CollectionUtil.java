/*
 * The collection helpers' transformer under the name the message dispatcher implements it by: the
 * argcheck CollectionUtils transformer, from any element to any result.
 */
package com.netease.nimlib.util;

import com.netease.nimlib.argcheck.CollectionUtils;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    @SuppressWarnings("rawtypes")
    public interface Transformer extends CollectionUtils.Transformer {
    }
}
