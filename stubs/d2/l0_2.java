// Stand-in: media3 transformer's Transformer.Builder (renamed d2.l0_2): the context (a), the
// output's audio (b) and video (c) MIME types, the transformation request (d), the listeners (i),
// the encoder factory (l), the muxer factory (m) and the looper the transformer runs on (n: the
// calling thread's, else the main one). e-h, j, k and o-q are settings the stand-in does not use.
package d2;

import android.content.Context;
import android.os.Looper;

import M1.TransformationRequest;

public final class l0_2 {
    public final Context a;
    public String b;
    public String c;
    public TransformationRequest d;
    public Object e;
    public Object f;
    public Object g;
    public Object h;
    public final TransformerListeners i = new TransformerListeners();
    public Object j;
    public Object k;
    public s_2 l;
    public MuxerFactory m = new MuxerFactory();
    public Looper n;
    public Object o;
    public Object p;
    public Object q;

    public l0_2(Context context) {
        this.a = context;
        Looper current = Looper.myLooper();
        this.n = current != null ? current : Looper.getMainLooper();
    }
}
