package app.bridge2;

import d2.TransformerListener;
import d2.y_2;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;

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
            HashMap<String, Object> info = probeInfo;
            String error = probeError;
            status.getHandler().post(() -> complete(info, error));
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

    /** The completion body of app.bridge.DispatchRunnable kind 3. */
    private void complete(HashMap<String, Object> probeInfo, String probeError) {
        // Cancellation is checked before the probe result, and both failure paths delete the
        // output file.
        if (status.getCancelled().get()) {
            file.delete();
            status.reportFailure("cancelled", "已取消", null);
            return;
        }
        if (probeInfo == null) {
            file.delete();
            status.reportFailure("transcode", "视频处理失败，请换一条视频再发",
                    probeError != null ? probeError : "IllegalStateException: probe output failed");
            return;
        }
        // The callback is taken and the field nulled before success, so this path replies at most
        // once. A null callback gets no reply.
        MethodChannel.Result result = status.getResultCallback();
        status.setResultCallback(null);
        status.setTransformer(null);
        if (result != null) result.success(probeInfo);
    }
}
