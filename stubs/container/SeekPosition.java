// Stand-in for media3's PositionHolder (renamed container.SeekPosition): where a reader asks to be
// read from next.
package container;

public final class SeekPosition {
    public long position;
}
