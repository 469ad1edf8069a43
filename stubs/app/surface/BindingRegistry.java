// Stand-in for CameraX's use-case bindings registry (renamed app.surface.BindingRegistry): its
// bindings under a lock, and the completer and future of its pending release.
package app.surface;

import futures.FutureCompleter;

import java.util.HashSet;
import java.util.Set;

public class BindingRegistry {
    public final Object lock = new Object();
    public final Set<LifecycleBinding> bindings = new HashSet<>();
    public FutureCompleter completer;
    public Object releaseFuture;
}
