// Stand-in: media3 transformer's default muxer factory (its renamed name is not in the tree): its
// MP4 muxer (a) tells the sample MIME types it takes for a track type.
package d2;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class MuxerFactory {
    public final Mp4Muxer a = new Mp4Muxer();

    public static final class Mp4Muxer {
        /** Track type 1 is audio and 2 is video (M0.P_2.h). */
        public List<String> a(int trackType) {
            if (trackType == 2) return ImmutableList.of("video/avc", "video/hevc", "video/mp4v-es");
            if (trackType == 1) return ImmutableList.of("audio/mp4a-latm", "audio/3gpp", "audio/amr-wb");
            return ImmutableList.of();
        }
    }
}
