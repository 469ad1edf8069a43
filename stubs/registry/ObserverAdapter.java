// Stand-in for CameraX's observer wrapper as camera-video names it (renamed
// registry.ObserverAdapter): the same class as state.StateObserver.
package registry;

import java.util.function.Consumer;

import state.StateObserver;

public final class ObserverAdapter extends StateObserver {
    public ObserverAdapter(Consumer<Object> action, int kind) {
        super(action, kind);
    }
}
