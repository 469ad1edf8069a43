// Stand-in for a media3 playback track (renamed playback.TrackInfo): its id and its format, null
// while it has none.
package playback;

public class TrackInfo {
    private final String id;
    private final TrackFormat format;

    public TrackInfo(String id, TrackFormat format) {
        this.id = id;
        this.format = format;
    }

    public String getId() {
        return id;
    }

    public TrackFormat getFormat() {
        return format;
    }
}
