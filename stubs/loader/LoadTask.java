// Stand-in for ExoPlayer's Loader.LoadTask (renamed loader.LoadTask): the callback told when its
// load fails.
package loader;

import errors.LoadError;

public class LoadTask {
    public interface Callback {
        void onLoadError(LoadError error);
    }

    public final Callback callback;

    public LoadTask(Callback callback) {
        this.callback = callback;
    }
}
