// Stand-in for ExoPlayer's DefaultAnalyticsCollector (renamed app.dispatch2.ProcessorWrapper),
// built from the player's clock.
package app.dispatch2;

import app.media.util.Processor;

public class ProcessorWrapper {
    public final Processor clock;

    public ProcessorWrapper(Processor clock) {
        this.clock = clock;
    }
}
