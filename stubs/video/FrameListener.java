// Stand-in for media3's video frame listener (renamed video.FrameListener): told of each frame
// rendered.
package video;

public interface FrameListener {
    void onFrame(FrameEvent event);
}
