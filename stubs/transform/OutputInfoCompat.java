// Stand-in for media3's API 35 helper that sets an editing event's output (renamed
// transform.OutputInfoCompat): hands on to the platform builder.
package transform;

import android.media.metrics.EditingEndedEvent;
import android.media.metrics.MediaItemInfo;

public final class OutputInfoCompat {
    private OutputInfoCompat() {
    }

    public static void setOutputInfo(EditingEndedEvent.Builder builder, MediaItemInfo info) {
        builder.setOutputMediaItemInfo(info);
    }
}
