// Stand-in for a renamed Preconditions.checkState (app.encoding.Checks): throws with the message
// when the condition is false.
package app.encoding;

public final class Checks {
    private Checks() {
    }

    public static void checkState(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
