// Stand-in for CameraX's observer wrapper around a consumer (renamed state.StateObserver): hands
// each new value to its action; a camera.StateObserver.
package state;

import java.util.function.Consumer;

public class StateObserver implements camera.StateObserver {
    private final Consumer<Object> action;

    public StateObserver(Consumer<Object> action, int kind) {
        this.action = action;
    }

    @Override
    public void onNewData(Object value) {
        action.accept(value);
    }
}
