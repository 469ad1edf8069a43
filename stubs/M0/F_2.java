// Stand-in: media3's MediaItem local configuration (renamed M0.F_2): where the media is (a) and
// how long an image item lasts in milliseconds (e).
package M0;

import android.net.Uri;

import java.util.List;

public final class F_2 {
    public final Uri a;
    public final long e;

    public F_2(Uri uri, String mimeType, Object drmConfiguration, List<?> subtitleConfigurations,
            List<?> headers, long imageDurationMs) {
        this.a = uri;
        this.e = imageDurationMs;
    }
}
