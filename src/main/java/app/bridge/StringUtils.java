package app.bridge;

/**
 * String helpers outlined from the app's code.
 */
public class StringUtils {
    protected StringUtils() {
    }

    /** Starts a text from a label, a value, a label, a value and a label, in that order. */
    public static StringBuilder build(String first, int firstValue, String second, int secondValue, String third) {
        return new StringBuilder().append(first).append(firstValue).append(second).append(secondValue).append(third);
    }

    /** The refusal for a value that has no way to be written; it names the value. */
    public static UnsupportedOperationException unsupported(Object value) {
        return new UnsupportedOperationException("cannot encode " + value);
    }
}
