// Stand-in for CameraX's image-capture callback dispatcher (renamed app.imaging.CallbackDispatcher):
// the executor callbacks run on, the save request (null once used) and what was delivered.
package app.imaging;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import kotlin.Pair;

public class CallbackDispatcher {
    public final Executor executor;
    public SaveRequest saveRequest;
    public final List<Pair<Integer, Object>> delivered = new ArrayList<>();

    public CallbackDispatcher(Executor executor, SaveRequest saveRequest) {
        this.executor = executor;
        this.saveRequest = saveRequest;
    }
}
