// Stand-in for a camera capture-session controller (renamed app.bridge.SessionController) and its
// default configuration, which one mapping reads. register keeps the session request with the
// executor and the state callback it reports through.
package app.bridge;

import app.state.StateCallback;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executor;

public class SessionController {
    public static final Map<String, Object> defaultConfig = Collections.emptyMap();

    public SessionRequest request;
    public Executor executor;
    public StateCallback callback;

    public void register(SessionRequest request, Executor executor, StateCallback callback) {
        this.request = request;
        this.executor = executor;
        this.callback = callback;
    }
}
