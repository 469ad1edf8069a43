// Stand-in for a renamed ExoPlayer holder (app.dispatch.handlers.MultiRoleHandler) in its
// wake-lock role: secondary holds the PowerManager.WakeLock, released under the holder's monitor.
package app.dispatch.handlers;

public class MultiRoleHandler {
    public Object secondary;
}
