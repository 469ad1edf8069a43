// Stand-in for a media3 rendered-frame event (renamed video.FrameEvent): the frame's metadata and the
// surface it was rendered to.
package video;

import android.view.Surface;

import media.FrameInfo;

public final class FrameEvent {
    public final FrameInfo frameInfo;
    public final Surface surface;

    public FrameEvent(FrameInfo frameInfo, Surface surface) {
        this.frameInfo = frameInfo;
        this.surface = surface;
    }
}
