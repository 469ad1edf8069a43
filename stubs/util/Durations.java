// Stands in for OkHttp's renamed duration check (util.Durations): a timeout given in milliseconds,
// kept as an int, refused when negative or past Integer.MAX_VALUE.
package util;

public final class Durations {
    public static int toMillis(long millis) {
        if (millis < 0 || millis > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("duration out of range: " + millis);
        }
        return (int) millis;
    }
}
