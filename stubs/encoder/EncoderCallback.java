// Stand-in for CameraX's EncoderCallback (renamed encoder.EncoderCallback): told when encoding
// started and when the encoder failed.
package encoder;

public interface EncoderCallback {
    void onStarted();

    void handleError(EncodeException error);
}
