// Stand-in for a media3 playback-session callback (renamed playback.SessionCallback): sessionRef
// holds the session it reports to.
package playback;

public class SessionCallback {
    public final Ref sessionRef = new Ref();

    public static final class Ref {
        public Object value;
    }
}
