// Stand-in for CameraX's encoder callback poster (renamed encoder.EncoderCallbackDispatcher): the
// encoder whose callbacks it posts.
package encoder;

public class EncoderCallbackDispatcher {
    public final CodecEncoder encoder;

    public EncoderCallbackDispatcher(CodecEncoder encoder) {
        this.encoder = encoder;
    }
}
