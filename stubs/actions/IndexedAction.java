// Stand-in for a CameraX merged lambda (renamed actions.IndexedAction). Kind 5 is camera-core's
// DeviceQuirks loader: on new quirk settings it publishes the quirks in AppBootstrap.instance.
package actions;

import app.bootstrap.AppBootstrap;

import state.StateSnapshot;

import java.util.List;
import java.util.function.Consumer;

public final class IndexedAction implements Consumer<Object> {
    private final int kind;

    public IndexedAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object settings) {
        if (kind == 5) {
            AppBootstrap.instance = new StateSnapshot((List<?>) settings);
        }
    }
}
