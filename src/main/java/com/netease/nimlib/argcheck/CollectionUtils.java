/*
 * Small helpers for collections.
 */
package com.netease.nimlib.argcheck;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * For logs: the size and the elements.
     */
    public static String format(Collection<?> collection) {
        return collection == null ? "null" : collection.size() + " " + collection;
    }
}
