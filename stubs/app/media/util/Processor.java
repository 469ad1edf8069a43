// Stand-in for media3's Clock (renamed app.media.util.Processor), the clock an analytics collector
// is built with. No member of it is called here.
package app.media.util;

public interface Processor {
}
