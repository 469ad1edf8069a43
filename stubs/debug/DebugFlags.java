// Stand-in for CameraX's Logger as camera-video's encoder names it (renamed debug.DebugFlags); the
// same logger as log.CameraLog.
package debug;

import log.CameraLog;

public final class DebugFlags {
    private DebugFlags() {
    }

    public static void debug(String tag, String message) {
        CameraLog.debug(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        CameraLog.error(tag, message, error);
    }
}
