// Stand-in: media3's MediaItem clipping-configuration builder (renamed M0.A_2). The transcode
// stand-in does not clip, so it holds nothing.
package M0;

public final class A_2 {
    public A_2() {
    }
}
