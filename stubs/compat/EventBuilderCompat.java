// Stand-in for media3's API 35 helper around EditingEndedEvent.Builder (renamed
// compat.EventBuilderCompat): hands on to the platform builder.
package compat;

import android.media.metrics.EditingEndedEvent;
import android.media.metrics.MediaItemInfo;

public final class EventBuilderCompat {
    private EventBuilderCompat() {
    }

    public static void setProgress(EditingEndedEvent.Builder builder, int progress) {
        builder.setFinalProgressPercent(progress);
    }

    public static void addInputMediaItemInfo(EditingEndedEvent.Builder builder, MediaItemInfo info) {
        builder.addInputMediaItemInfo(info);
    }
}
