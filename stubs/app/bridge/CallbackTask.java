// Stand-in for a merged-lambda callback of CameraX's surface processor (renamed
// app.bridge.CallbackTask): kind 6 is the renderer's listener for a cancelled input-surface
// request; the stand-in renderer keeps nothing to undo for it.
package app.bridge;

public final class CallbackTask implements Runnable {
    private final int kind;
    private final Object owner;
    private final Object argument;

    public CallbackTask(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public void run() {
    }
}
