// Stand-in for CameraX's Quirks (renamed state.StateSnapshot): the quirks loaded for this device,
// looked up by class.
package state;

import java.util.ArrayList;
import java.util.List;

public class StateSnapshot {
    private final List<Object> quirks;

    public StateSnapshot(List<?> quirks) {
        this.quirks = new ArrayList<>(quirks);
    }

    public <T> T get(Class<T> type) {
        for (Object quirk : quirks) {
            if (type.isInstance(quirk)) {
                return type.cast(quirk);
            }
        }
        return null;
    }
}
