// Stand-in for media3 effect's shader-program ErrorListener (renamed app.media.effect.ErrorListener).
package app.media.effect;

import app.media.common.ProcessingException;

public interface ErrorListener {
    void onError(ProcessingException exception);
}
