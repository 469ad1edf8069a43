// Stand-in for androidx.core's Consumer (renamed consumer.EventConsumer) as CameraX uses it for
// output-surface events, joined to java.util.function.Consumer as the SurfaceRequest stand-in is.
package consumer;

import app.bridge.SurfaceOutputEvent;
import java.util.function.Consumer;

public interface EventConsumer extends Consumer<SurfaceOutputEvent> {
}
