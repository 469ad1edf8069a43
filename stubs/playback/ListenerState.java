// Stand-in for a media3 listener's state holder (renamed playback.ListenerState): the current
// state, and the handler (a LooperHandler) its updates are posted on.
package playback;

public class ListenerState {
    public Object state;
    public final Object callbackHandler;

    public ListenerState(Object state, Object callbackHandler) {
        this.state = state;
        this.callbackHandler = callbackHandler;
    }
}
