// Stand-in for a media3 object that carries a time in microseconds (renamed
// app.media.timing.TimestampHolder).
package app.media.timing;

public class TimestampHolder {
    public final long time;

    public TimestampHolder(long time) {
        this.time = time;
    }
}
