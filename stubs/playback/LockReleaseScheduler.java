// Stand-in for ExoPlayer's wake/wifi lock release step (renamed playback.LockReleaseScheduler):
// manager is the lock holder whose lock a release thread lets go.
package playback;

public class LockReleaseScheduler {
    public final Object manager;

    public LockReleaseScheduler(Object manager) {
        this.manager = manager;
    }
}
