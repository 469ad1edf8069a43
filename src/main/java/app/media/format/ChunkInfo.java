/*
 * Holds one chunk URI. KEY_URI is 0 written in radix 36, which is "0".
 */
package app.media.format;

import playback.PlaybackUtil;

public final class ChunkInfo {
    public static final String KEY_URI;
    public final String uri;

    static {
        String deviceDescription = PlaybackUtil.DEVICE_DESCRIPTION;
        KEY_URI = Integer.toString(0, 36);
    }

    public ChunkInfo(String uri){
        this.uri = uri;
    }
}
