// Stand-in for CameraX's EncoderImpl (renamed encoder.CodecEncoder) around a platform MediaCodec: its
// state, its input, the stop flags, and the state moves that start, pause, reset and release it.
package encoder;

import android.media.MediaCodec;

public class CodecEncoder {
    public final String tag;
    public final MediaCodec mediaCodec;
    public final Object input;
    public EncoderState state = EncoderState.CONFIGURED;
    public boolean skipFlush;
    public boolean forceStop;
    public boolean codecReset;

    public CodecEncoder(String tag, MediaCodec mediaCodec, Object input) {
        this.tag = tag;
        this.mediaCodec = mediaCodec;
        this.input = input;
    }

    public void setState(EncoderState state) {
        this.state = state;
    }

    public void start() {
        mediaCodec.start();
        setState(EncoderState.STARTED);
    }

    public void pause() {
        setState(EncoderState.PAUSED);
    }

    public void resetCodec() {
        mediaCodec.reset();
        codecReset = true;
    }

    public void release() {
        mediaCodec.release();
        setState(EncoderState.RELEASED);
    }
}
