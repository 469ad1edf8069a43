// Stand-in for media3's editing metrics reporter (renamed transform.MetricsReporter): the platform
// editing session it reports to, whether its ended event was sent, and close, which closes the
// session.
package transform;

import android.media.metrics.EditingSession;

public class MetricsReporter implements AutoCloseable {
    public EditingSession editingSession;
    public boolean reported;

    public MetricsReporter(EditingSession editingSession) {
        this.editingSession = editingSession;
    }

    @Override
    public void close() {
        if (editingSession != null) {
            editingSession.close();
            editingSession = null;
        }
    }
}
