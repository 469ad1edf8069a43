// Stand-in for a media3 video frame processor piece (renamed messaging.BinaryMessenger; not the
// Flutter type): handler is the input that takes its queued bitmaps.
package messaging;

public class BinaryMessenger {
    public Object handler;
}
