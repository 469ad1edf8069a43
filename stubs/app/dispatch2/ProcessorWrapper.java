// Stand-in for ExoPlayer's DefaultAnalyticsCollector (renamed app.dispatch2.ProcessorWrapper),
// built from the player's clock: sends each analytics event through its listener set with the
// time it was made at.
package app.dispatch2;

import app.analytics.AnalyticsEvent;
import app.media.ListenerGroup;
import app.media.util.Processor;

public class ProcessorWrapper {
    public final Processor clock;
    public final ListenerGroup listeners = new ListenerGroup();

    public ProcessorWrapper(Processor clock) {
        this.clock = clock;
    }

    public long currentEventTime() {
        return android.os.SystemClock.elapsedRealtime();
    }

    public void sendEvent(long eventTime, int eventId, AnalyticsEvent event) {
        listeners.sendEvent(eventId, event);
    }
}
