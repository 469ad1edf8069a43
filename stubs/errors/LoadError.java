// Stand-in for ExoPlayer's Loader error report (renamed errors.LoadError): a time value and the
// exception a load failed with.
package errors;

public final class LoadError {
    public final long timeMs;
    public final Exception cause;

    private LoadError(long timeMs, Exception cause) {
        this.timeMs = timeMs;
        this.cause = cause;
    }

    public static LoadError create(long timeMs, Exception cause) {
        return new LoadError(timeMs, cause);
    }
}
