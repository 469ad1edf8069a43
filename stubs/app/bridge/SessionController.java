// Stand-in for a camera capture-session controller (renamed app.bridge.SessionController) and its
// default configuration, which one mapping reads.
package app.bridge;

import java.util.Collections;
import java.util.Map;

public class SessionController {
    public static final Map<String, Object> defaultConfig = Collections.emptyMap();
}
