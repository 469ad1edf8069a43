// Stand-in: media3's ListenerSet as the transformer builder holds it (its renamed name is not in
// the tree): a(listener) adds a listener.
package d2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TransformerListeners {
    final List<TransformerListener> listeners = new CopyOnWriteArrayList<>();

    public void a(TransformerListener listener) {
        listeners.add(listener);
    }
}
