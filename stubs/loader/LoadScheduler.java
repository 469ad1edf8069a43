// Stand-in for a renamed ExoPlayer load scheduler (loader.LoadScheduler): the listener told the
// key of each finished load.
package loader;

public class LoadScheduler {
    public interface Listener {
        void onLoadFinished(Object key);
    }

    public final Listener listener;

    public LoadScheduler(Listener listener) {
        this.listener = listener;
    }
}
