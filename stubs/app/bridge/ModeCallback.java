// Stand-in for a CameraX merged lambda (renamed app.bridge.ModeCallback). Kind 3 is camera-video's
// DeviceQuirks loader: on new quirk settings it publishes the quirks in factory.Bootstrap.logger.
package app.bridge;

import app.factory.Bootstrap;

import registry.Logger;

import java.util.List;
import java.util.function.Consumer;

public final class ModeCallback implements Consumer<Object> {
    private final int kind;

    public ModeCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object settings) {
        if (kind == 3) {
            Bootstrap.logger = new Logger((List<?>) settings);
        }
    }
}
