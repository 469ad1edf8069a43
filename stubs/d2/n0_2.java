// Stand-in: media3 transformer's Transformer (renamed d2.n0_2), at codec level: there is no codec
// here, so h(item, path) starts an export that writes the output file from the input's samples
// as they are, on a worker thread, and tells the listeners on the transformer's looper when it
// has completed or failed. Like the real one it must be started on that looper. c() (also named
// cancel(), as transcode.Transcoder, the transformer's other name) stops the export; the listeners
// are then not told.
package d2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import M1.TransformationRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public final class n0_2 implements transcode.Transcoder {
    private final TransformerListeners listeners;
    private final Looper looper;
    private volatile boolean cancelled;
    private Thread worker;

    public n0_2(Context context, TransformationRequest request, Object e, Object f, Object g, Object h,
            TransformerListeners listeners, Object j, Object k, s_2 encoderFactory, MuxerFactory muxerFactory,
            Looper looper, Object o, Object p, Object q) {
        this.listeners = listeners;
        this.looper = looper;
    }

    public void h(y_2 editedItem, String outputPath) {
        if (Looper.myLooper() != looper) {
            throw new IllegalStateException("Transformer is accessed on the wrong thread");
        }
        if (worker != null) {
            throw new IllegalStateException("An export is already in progress");
        }
        M0.F_2 local = editedItem.a == null ? null : editedItem.a.b;
        Uri uri = local == null ? null : local.a;
        if (uri == null || uri.getPath() == null) {
            throw new IllegalArgumentException("The media item has no local file");
        }
        File input = new File(uri.getPath());
        File output = new File(outputPath);
        Handler handler = new Handler(looper);
        worker = new Thread(() -> {
            Exception failure = null;
            try {
                copySamples(input, output);
            } catch (IOException error) {
                failure = error;
            }
            Exception error = failure;
            handler.post(() -> {
                if (cancelled) return;
                for (TransformerListener listener : listeners.listeners) {
                    if (error == null) {
                        listener.onCompleted(editedItem, outputPath);
                    } else {
                        listener.onError(editedItem, outputPath, error);
                    }
                }
            });
        }, "transformer");
        worker.start();
    }

    public void c() {
        cancelled = true;
    }

    public void cancel() {
        c();
    }

    private void copySamples(File input, File output) throws IOException {
        try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (cancelled) throw new InterruptedIOException("export cancelled");
                out.write(buffer, 0, read);
            }
        }
    }
}
