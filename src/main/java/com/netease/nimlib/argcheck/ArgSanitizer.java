package com.netease.nimlib.argcheck;

import java.util.function.UnaryOperator;

/**
 * Rewrites the values of an argument array in place; a null array is left as it is.
 */
public final class ArgSanitizer {
    private ArgSanitizer() {
    }

    public static <T> void sanitize(T[] values, UnaryOperator<T> mapper) {
        if (values == null) {
            return;
        }
        for (int i = 0; i < values.length; i++) {
            values[i] = mapper.apply(values[i]);
        }
    }
}
