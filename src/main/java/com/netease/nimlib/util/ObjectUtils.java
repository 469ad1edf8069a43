/*
 * Static wrappers over java.util.Objects for null-tolerant equality and combined hash codes.
 */
package com.netease.nimlib.util;

import java.util.Objects;

public class ObjectUtils {

    public static boolean isEqual(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    public static int hash(Object... values) {
        return Objects.hash(values);
    }

}
