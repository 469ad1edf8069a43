// Stand-in for a media3 playback session (renamed playback.PlaybackSession): its id and its
// controller.
package playback;

public class PlaybackSession {
    public final PlaybackController controller = new PlaybackController();
    public String sessionId;
}
