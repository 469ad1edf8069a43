// Stand-in for CameraX's encoder states (renamed encoder.EncoderState).
package encoder;

public enum EncoderState {
    CONFIGURED,
    STARTED,
    PAUSED,
    PENDING_START,
    PENDING_START_PAUSED,
    PENDING_RELEASE,
    ERROR,
    RELEASED
}
