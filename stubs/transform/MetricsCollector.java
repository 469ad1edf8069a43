// Stand-in for media3's EditingMetricsCollector (renamed transform.MetricsCollector): builds the
// platform editing-ended events its reporter sends. There is no table of the library's error codes
// here, so every code takes the fallback it is looked up with.
package transform;

import android.media.metrics.EditingEndedEvent;
import android.media.metrics.MediaItemInfo;
import android.os.SystemClock;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class MetricsCollector {
    public static final SparseIntArray errorCodes = new SparseIntArray();

    public final MetricsReporter reporter;
    private final long createdAt = SystemClock.elapsedRealtime();

    public MetricsCollector(MetricsReporter reporter) {
        this.reporter = reporter;
    }

    public EditingEndedEvent.Builder createEventBuilder(int finalState) {
        return new EditingEndedEvent.Builder(finalState);
    }

    public void fillEvent(EditingEndedEvent.Builder builder, ExportSummary summary, boolean canRestart) {
        builder.setTimeSinceCreatedMillis(SystemClock.elapsedRealtime() - createdAt);
    }

    public static ArrayList<MediaItemInfo> createMediaItemInfos(List<?> inputs) {
        ArrayList<MediaItemInfo> infos = new ArrayList<>();
        for (int i = 0; i < inputs.size(); i++) {
            infos.add(new MediaItemInfo.Builder().build());
        }
        return infos;
    }

    public static MediaItemInfo createOutputInfo(ExportSummary summary) {
        return new MediaItemInfo.Builder().build();
    }
}
