/*
 * Holds a segment URI and its index. The keys are 0 and 1 written in radix 36, giving "0" and "1",
 * and are set once in the static initializer.
 */
package app.media.format;

import playback.PlaybackUtil;

public final class SegmentInfo {
    public static final String KEY_URI;
    public static final String KEY_INDEX;

    public final String uri;
    public final int index;

    static {
        String deviceDescription = PlaybackUtil.DEVICE_DESCRIPTION;
        KEY_URI = Integer.toString(0, 36);
        KEY_INDEX = Integer.toString(1, 36);
    }

    public SegmentInfo(String uri,int index){
        this.uri = uri;
        this.index = index;
    };
}
