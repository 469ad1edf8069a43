// Stand-in for a merged-lambda callback of CameraX's surface processor (renamed
// app.bridge.CallbackTask): kind 6 is the renderer's listener for a cancelled input-surface
// request; the stand-in renderer keeps nothing to undo for it. Made from an exporter, its result
// and its error, it is the media3 transformer's failed-export event its listeners are sent.
package app.bridge;

public final class CallbackTask implements Runnable {
    private final int kind;
    private final Object owner;
    private final Object argument;
    private final Object error;

    public CallbackTask(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
        this.error = null;
    }

    public CallbackTask(transform.MediaExporter exporter, transform.ExportSummary summary, transform.ExportError error) {
        this.kind = -1;
        this.owner = exporter;
        this.argument = summary;
        this.error = error;
    }

    @Override
    public void run() {
    }
}
