package text;

/**
 * Message text helpers outlined from the app's code.
 */
public final class MessageFormatter {
    private MessageFormatter() {
    }

    /** Appends a value and a closing text to a started text and returns the whole. */
    public static String complete(StringBuilder builder, long value, String end) {
        return builder.append(value).append(end).toString();
    }

    /** Joins a label and a value. */
    public static String join(String label, String value) {
        return label + value;
    }
}
