// Stand-in: media3's Util (renamed P0.L_2): P turns milliseconds into microseconds, keeping the
// "time unset" marker as it is.
package P0;

public final class L_2 {
    private static final long TIME_UNSET = -9223372036854775807L;

    private L_2() {
    }

    public static long P(long timeMs) {
        return timeMs == TIME_UNSET || timeMs == Long.MIN_VALUE ? timeMs : timeMs * 1000;
    }
}
