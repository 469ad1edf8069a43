// Stand-in for a media3 playback controller's track state (renamed playback.TrackState): the
// registry of each track's format by track id.
package playback;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackState {
    public final Registry registry = new Registry();

    public static final class Registry {
        public final Map<String, TrackFormat> entries = new LinkedHashMap<>();
    }
}
