// Stand-in: the renamed builder helper the V2 stream-chunk models name as
// bridge.StringBuilderHelper; appends a value and the text that follows it.
package bridge;

public final class StringBuilderHelper {
    private StringBuilderHelper() {
    }

    public static StringBuilder appendWithSuffix(Object value, StringBuilder builder, String suffix) {
        return builder.append(value).append(suffix);
    }
}
