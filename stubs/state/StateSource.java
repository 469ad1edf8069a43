// Stand-in for CameraX's QuirkSettingsHolder (renamed state.StateSource): the one observable holding
// the quirk settings, which are the quirks forced on (none by default).
package state;

import java.util.ArrayList;

public final class StateSource {
    public static final StateSource INSTANCE = new StateSource();

    public final ValueObservable observable = new ValueObservable(new ArrayList<>());

    private StateSource() {
    }
}
