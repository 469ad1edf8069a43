// Stand-in for a media3 video frame renderer (renamed video.FrameRenderer): the surface it renders
// to, null while it has none.
package video;

import android.view.Surface;

public class FrameRenderer {
    public volatile Surface surface;
}
