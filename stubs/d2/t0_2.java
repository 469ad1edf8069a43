// Stand-in: media3 transformer's VideoEncoderSettings (renamed d2.t0_2): bitrate, bitrate mode,
// profile, level and further encoder values. The transcode stand-in has no codec to give them to.
package d2;

public final class t0_2 {
    public t0_2(int bitrate, int bitrateMode, int profile, int level, float value5, int value6,
            int value7, long value8, int value9, int value10, int value11) {
    }
}
