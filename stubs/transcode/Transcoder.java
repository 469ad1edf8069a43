// Stand-in: another name of media3's Transformer (renamed d2.n0_2), joined to it as the type it
// implements; what the video timeout calls on it is cancel().
package transcode;

public interface Transcoder {
    void cancel();
}
