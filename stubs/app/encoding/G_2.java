// Stand-in: a renamed ML Kit firelog model (named as a class literal) whose class also holds the
// shaded Guava message for a bad position index.
package app.encoding;

public final class G_2 {
    public static String c(int index, int size, String desc) {
        if (index < 0) {
            return desc + " (" + index + ") must not be negative";
        }
        return desc + " (" + index + ") must not be greater than size (" + size + ")";
    }
}
