// Stand-in for CameraX's StateObservable (renamed encoder.StateObservable): its current value and
// the observers told of it, each with its executor.
package encoder;

import camera.StateObserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class StateObservable {
    public final Map<StateObserver, Executor> observers = new LinkedHashMap<>();
    public volatile Object currentValue;
}
