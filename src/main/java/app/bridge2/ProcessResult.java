package app.bridge2;

import app.bridge.DispatchRunnable;

import d2.TransformerListener;
import d2.y_2;

import java.io.File;
import java.util.HashMap;

import kotlin.jvm.internal.Ref;

/**
 * Groups a session, a frame and a file. Each field is set once in the constructor.
 * As the transformer's listener it ends the call: a completed export is probed on the session's
 * executor and answered on its handler; a failed one finishes the call with "transcode".
 */
public final class ProcessResult implements TransformerListener {
    public final VideoTranscodeSession status;
    public final VideoFrame frame;
    public final File file;

    public ProcessResult(VideoTranscodeSession status,VideoFrame frame,File file){
        this.status = status;
        this.frame = frame;
        this.file = file;
    }

    @Override
    public void onCompleted(y_2 editedItem, String outputPath) {
        status.getExecutor().execute(() -> {
            HashMap<String, Object> probeInfo = null;
            String probeError = null;
            try {
                probeInfo = probe();
            } catch (Exception e) {
                probeError = VideoTranscodeSession.describeError(e);
            }
            Ref.ObjectRef<String> error = new Ref.ObjectRef<>();
            error.element = probeError;
            status.getHandler().post(new DispatchRunnable(status, file, probeInfo, error, 3));
        });
    }

    @Override
    public void onError(y_2 editedItem, String outputPath, Exception error) {
        file.delete();
        status.finish("transcode", "视频处理失败，请换一条视频再发", VideoTranscodeSession.describeError(error));
    }

    /**
     * The output's path, size in pixels, duration and length in bytes; null when nothing was
     * written. An output without a duration reports the input's.
     */
    private HashMap<String, Object> probe() {
        if (!file.isFile() || file.length() == 0) return null;
        VideoFrame output = VideoTranscodeSession.extractVideoInfo(file.getAbsolutePath());
        HashMap<String, Object> info = new HashMap<>();
        info.put("path", file.getAbsolutePath());
        info.put("width", output.width);
        info.put("height", output.height);
        info.put("durationMs", output.durationMs > 0 ? output.durationMs : frame.durationMs);
        info.put("size", file.length());
        return info;
    }
}
