// Stand-in for media3's Format as a playback track reports it (renamed playback.TrackFormat): only a
// type here.
package playback;

public class TrackFormat {
}
