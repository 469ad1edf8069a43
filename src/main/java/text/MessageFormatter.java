package text;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;

/**
 * Message text helpers outlined from the app's code.
 */
public class MessageFormatter {
    protected MessageFormatter() {
    }

    /** Appends a value and a closing text to a started text and returns the whole. */
    public static String complete(StringBuilder builder, long value, String end) {
        return builder.append(value).append(end).toString();
    }

    /** Pairs a key with its value. */
    public static <K, V> Map.Entry<K, V> createEntry(K key, V value) {
        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }

    /** Registers one entry in a fixed, read-only map of its own and returns that map. */
    public static <K, V> Map<K, V> register(Map.Entry<K, V> entry) {
        return Collections.singletonMap(entry.getKey(), entry.getValue());
    }

    /** Starts a text from five parts, in order. */
    public static StringBuilder buildMessage(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth);
    }

    /** Joins three parts in order. */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** Joins a label and a value. */
    public static String join(String label, String value) {
        return label + value;
    }
}
