// Stand-in for a media3 playback controller (renamed playback.PlaybackController): its track state,
// and the dirty flag an update clears once the changes are applied.
package playback;

public class PlaybackController {
    public final TrackState trackState = new TrackState();
    public boolean dirty;

    public void update() {
        dirty = false;
    }
}
