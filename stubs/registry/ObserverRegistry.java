// Stand-in for CameraX's QuirkSettingsHolder as camera-video names it (renamed
// registry.ObserverRegistry): the same one observable as state.StateSource.
package registry;

import state.StateSource;
import state.ValueObservable;

public final class ObserverRegistry {
    public static final ObserverRegistry INSTANCE = new ObserverRegistry();

    public final ValueObservable observers = StateSource.INSTANCE.observable;

    private ObserverRegistry() {
    }
}
