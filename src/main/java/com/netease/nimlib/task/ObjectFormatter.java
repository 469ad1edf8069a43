/*
 * Renders any object as a bounded string: format starts appendValue at depth 0, which dispatches
 * by type to appendMap, appendCollection or appendArray, and each of those recurses back into
 * appendValue with the depth raised by one. All output flows through appendText, appendString and
 * appendClose. These share one 2048-character budget, measured on the single StringBuilder, and
 * return false once it is spent, which makes every caller stop and close with a truncation note.
 * An identity map of the containers on the current path detects cycles.
 */
package com.netease.nimlib.task;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 将任意对象格式化为字符串，限制嵌套深度、元素个数和总长度，并检测循环引用。
 */
public final class ObjectFormatter {

    /**
     * Containers reached at this depth or deeper print only their class name; the top value is
     * depth 0, so four nested container levels are expanded.
     */
    private static final int DEFAULT_MAX_DEPTH = 4;
    /**
     * Per-container element cap: an array or collection with exactly 64 items prints whole, while
     * one with 65 gets a size note in place of the rest.
     */
    private static final int DEFAULT_MAX_ITEMS = 64;
    /**
     * Budget for the whole output, checked against the builder's total length rather than per
     * value.
     */
    private static final int DEFAULT_MAX_LENGTH = 2048;

    public static String format(Object value) {
        try {
            StringBuilder result = new StringBuilder(128);
            // The seen map starts as null; each container method creates it on first use and
            // passes it down, so plain values never allocate one.
            appendValue(result, value, 0, null);
            return result.toString();
        } catch (final RuntimeException ignored) {
            // 格式化失败时返回占位符
            return "<formatting failed>";
        }
    }

    /**
     * Arrays are read reflectively, so primitive arrays such as int[] work too; Array.get boxes
     * each element before it goes through appendValue.
     */
    private static boolean appendArray(StringBuilder result, Object value, int depth,
                                       IdentityHashMap<Object, Boolean> seen) {
        if (seen == null) {
            seen = new IdentityHashMap<>();
        }

        // seen holds only the ancestors on the current path, because the finally block removes
        // each container after printing it; a list containing itself prints <cycle>, but the same
        // list reached through two siblings is printed twice.
        if (!markVisited(value, seen)) {
            return appendText(result, "<cycle>");
        }

        try {
            final int length = Array.getLength(value);
            final int itemCount = Math.min(length, DEFAULT_MAX_ITEMS);
            // The cap alone can set truncated, e.g. length 100 prints 64 items, then the note with
            // size=100.
            boolean truncated = length > itemCount;

            result.append('[');
            for (int i = 0; i < itemCount; i++) {
                if (i > 0) {
                    result.append(", ");
                }
                // A false return means the budget ran out inside this element, so the loop stops
                // and appendClose adds the truncation note.
                if (!appendValue(result, Array.get(value, i), depth + 1, seen)) {
                    truncated = true;
                    break;
                }
            }

            return appendClose(result, ']', truncated, length);
        } finally {
            seen.remove(value);
        }
    }

    private static boolean appendCollection(StringBuilder result, Collection<?> value, int depth,
                                            IdentityHashMap<Object, Boolean> seen) {
        if (seen == null) {
            seen = new IdentityHashMap<>();
        }

        if (!markVisited(value, seen)) {
            return appendText(result, "<cycle>");
        }

        try {
            result.append('[');
            boolean truncated = false;
            int index = 0;

            Iterator<?> iterator = value.iterator();
            while (iterator.hasNext()) {
                // The cap is checked only after hasNext, so truncation is flagged only when a 65th
                // element really exists.
                if (index >= DEFAULT_MAX_ITEMS) {
                    truncated = true;
                    break;
                }
                if (index > 0) {
                    result.append(", ");
                }
                if (!appendValue(result, iterator.next(), depth + 1, seen)) {
                    truncated = true;
                    break;
                }
                ++index;
            }

            // The note reports value.size(), the full size, not the number printed.
            return appendClose(result, ']', truncated, value.size());
        } finally {
            seen.remove(value);
        }
    }

    private static boolean appendMap(StringBuilder result, Map<?, ?> value, int depth,
                                     IdentityHashMap<Object, Boolean> seen) {
        if (seen == null) {
            seen = new IdentityHashMap<>();
        }

        if (!markVisited(value, seen)) {
            return appendText(result, "<cycle>");
        }

        try {
            result.append('{');
            boolean truncated = false;
            int index = 0;

            Iterator<? extends Map.Entry<?, ?>> iterator = value.entrySet().iterator();
            while (iterator.hasNext()) {
                if (index >= DEFAULT_MAX_ITEMS) {
                    truncated = true;
                    break;
                }
                if (index > 0) {
                    result.append(", ");
                }
                Map.Entry<?, ?> entry = iterator.next();
                // Key and value both sit one level below the map; a budget failure on either
                // abandons the entry midway.
                if (!appendValue(result, entry.getKey(), depth + 1, seen)) {
                    truncated = true;
                    break;
                }
                result.append('=');
                if (!appendValue(result, entry.getValue(), depth + 1, seen)) {
                    truncated = true;
                    break;
                }
                ++index;
            }

            return appendClose(result, '}', truncated, value.size());
        } finally {
            seen.remove(value);
        }
    }

    /**
     * Order matters: null, strings and simple values are printed before the depth check, so they
     * appear even at maximum depth; any other object prints only its class name, never its
     * toString.
     */
    private static boolean appendValue(StringBuilder result, Object value, int depth,
                                       IdentityHashMap<Object, Boolean> seen) {
        if (value == null) {
            return appendText(result, "null");
        }
        if (value instanceof String) {
            return appendString(result, (String) value);
        }
        if (isSimpleValue(value)) {
            return appendText(result, toText(value));
        }
        if (depth >= DEFAULT_MAX_DEPTH) {
            return appendClassName(result, value);
        }
        if (value instanceof Map) {
            return appendMap(result, (Map<?, ?>) value, depth, seen);
        }
        if (value instanceof Collection) {
            return appendCollection(result, (Collection<?>) value, depth, seen);
        }
        if (value.getClass().isArray()) {
            return appendArray(result, value, depth, seen);
        }
        return appendClassName(result, value);
    }

    private static boolean appendClassName(StringBuilder result, Object value) {
        return appendText(result, value.getClass().getName());
    }

    private static boolean appendString(StringBuilder result, String value) {
        int remaining = DEFAULT_MAX_LENGTH - result.length();
        if (remaining <= 0) {
            return false;
        }

        int originalLength = value.length();
        if (originalLength <= remaining) {
            result.append(value);
            return true;
        }

        // Example: with 30 characters left and a 100-character string, the suffix "... (truncated,
        // length=100)" is 27 long, so 3 characters of the string are kept and the output fills
        // exactly 30.
        String suffix = "... (truncated, length=" + originalLength + ")";
        int prefixLength = Math.max(0, remaining - suffix.length());
        if (prefixLength > 0) {
            result.append(value, 0, prefixLength);
        }
        result.append(suffix, 0, Math.min(suffix.length(), remaining - prefixLength));
        return false;
    }

    private static boolean appendText(StringBuilder result, CharSequence value) {
        int remaining = DEFAULT_MAX_LENGTH - result.length();
        if (remaining <= 0) {
            return false;
        }
        if (value.length() <= remaining) {
            result.append(value);
            return true;
        }
        // Plain text is cut hard with no marker, e.g. a 40-character class name with 10 characters
        // left keeps its first 10.
        result.append(value, 0, remaining);
        return false;
    }

    private static boolean appendClose(StringBuilder result, char closing, boolean truncated, int size) {
        if (truncated) {
            String suffix = ", ... (truncated, size=" + size + ")";
            // One character is reserved for the closing bracket. Example: size 100 gives a
            // 27-character suffix, so maxBeforeSuffix is 2048 - 1 - 27 = 2020; a builder at 2040
            // is cut to 2020, reaches 2047 with the suffix and 2048 with the bracket.
            int reserve = 1;
            int maxBeforeSuffix = Math.max(0, DEFAULT_MAX_LENGTH - reserve - suffix.length());
            if (result.length() > maxBeforeSuffix) {
                result.setLength(maxBeforeSuffix);
            }
            result.append(suffix);
        }

        // A full builder drops the bracket and returns false, so the parent stops too.
        if (result.length() >= DEFAULT_MAX_LENGTH) {
            return false;
        }

        result.append(closing);
        return true;
    }

    private static boolean isSimpleValue(Object value) {
        return value instanceof Boolean
                || value instanceof Byte
                || value instanceof Short
                || value instanceof Integer
                || value instanceof Long
                || value instanceof Float
                || value instanceof Double
                || value instanceof Character
                || value instanceof Enum;
    }

    private static String toText(Object value) {
        if (value instanceof Enum<?>) {
            // Enums print name(), ignoring any overridden toString.
            return ((Enum<?>) value).name();
        }
        return String.valueOf(value);
    }

    private static boolean markVisited(Object value, IdentityHashMap<Object, Boolean> seen) {
        // Comparison is by identity, not equals, so two equal but distinct lists are both
        // expanded.
        if (seen.containsKey(value)) {
            return false;
        }
        seen.put(value, Boolean.TRUE);
        return true;
    }
}
