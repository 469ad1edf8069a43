// Stand-in for CameraX's AudioSource internal state (renamed), in its declaration order.
package app.audio;

public enum AudioInputState {
    CONFIGURED, STARTED, RELEASED
}
