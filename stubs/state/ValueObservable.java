// Stand-in for CameraX's MutableStateObservable (renamed): holds a value and hands it, now and on
// each change, to every observer on that observer's executor.
package state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class ValueObservable {
    private final Map<StateObserver, Executor> observers = new LinkedHashMap<>();
    private Object value;

    ValueObservable(Object value) {
        this.value = value;
    }

    public synchronized void addObserver(Executor executor, StateObserver observer) {
        observers.put(observer, executor);
        Object current = value;
        executor.execute(() -> observer.onNewData(current));
    }

    public synchronized void setValue(Object value) {
        this.value = value;
        for (Map.Entry<StateObserver, Executor> e : observers.entrySet()) {
            e.getValue().execute(() -> e.getKey().onNewData(value));
        }
    }
}
