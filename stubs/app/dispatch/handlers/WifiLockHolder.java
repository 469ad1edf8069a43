// Stand-in for ExoPlayer's WifiLockManager (renamed app.dispatch.handlers.WifiLockHolder): lock
// holds the WifiManager.WifiLock, released under the holder's monitor.
package app.dispatch.handlers;

public class WifiLockHolder {
    public Object lock;
}
