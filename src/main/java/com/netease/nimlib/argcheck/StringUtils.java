/*
 * String checks shared by the SDK's classes.
 */
package com.netease.nimlib.argcheck;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }
}
