// Stand-in for media3's ProgressHolder (renamed progress.ProgressHolder): the progress in percent a
// getProgress call fills in.
package progress;

public final class ProgressHolder {
    public int progress;

    public ProgressHolder(int progress, int unused) {
        this.progress = progress;
    }
}
