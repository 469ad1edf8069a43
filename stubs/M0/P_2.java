// Stand-in: media3's MimeTypes helpers (renamed M0.P_2): n normalizes a MIME type, m and i tell a
// video or an audio type, h gives the track type (1 audio, 2 video, 3 text, 4 image, -1 other).
package M0;

import java.util.Locale;

public final class P_2 {
    private P_2() {
    }

    public static String n(String mimeType) {
        return mimeType == null ? null : mimeType.trim().toLowerCase(Locale.ROOT);
    }

    public static boolean m(String mimeType) {
        return "video".equals(topLevel(mimeType));
    }

    public static boolean i(String mimeType) {
        return "audio".equals(topLevel(mimeType));
    }

    public static int h(String mimeType) {
        String type = topLevel(mimeType);
        if ("audio".equals(type)) return 1;
        if ("video".equals(type)) return 2;
        if ("text".equals(type)) return 3;
        if ("image".equals(type)) return 4;
        return -1;
    }

    private static String topLevel(String mimeType) {
        if (mimeType == null) return null;
        int slash = mimeType.indexOf('/');
        return slash < 0 ? null : n(mimeType.substring(0, slash));
    }
}
