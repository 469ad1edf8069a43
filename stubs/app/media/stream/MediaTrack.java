// Stand-in for a media3 track type (renamed app.media.stream.MediaTrack) that one mapping passes
// through unchanged. No member of it is called here.
package app.media.stream;

public class MediaTrack {
}
