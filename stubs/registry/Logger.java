// Stand-in for CameraX's Quirks as camera-video names it (renamed registry.Logger): the same
// class as state.StateSnapshot.
package registry;

import java.util.List;

import state.StateSnapshot;

public final class Logger extends StateSnapshot {
    public Logger(List<?> quirks) {
        super(quirks);
    }
}
