// Stand-in for media3's Assertions (renamed app.bridge3.Verify).
package app.bridge3;

public final class Verify {
    private Verify() {
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
