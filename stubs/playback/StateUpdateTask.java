// Stand-in for a media3 merged-lambda task (renamed playback.StateUpdateTask): kind 1 hands an
// updated state to a listener state's callback thread; the stand-in holder keeps no listeners to
// tell, so running it does nothing more.
package playback;

public final class StateUpdateTask implements Runnable {
    private final ListenerState owner;
    private final Object state;
    private final int kind;

    public StateUpdateTask(ListenerState owner, Object state, int kind) {
        this.owner = owner;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
