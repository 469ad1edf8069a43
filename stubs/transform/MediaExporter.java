// Stand-in for media3's Transformer as its export callbacks see it (renamed
// transform.MediaExporter; another name of the Transformer, joined to transcode.Transcoder): its
// listeners, result builder, metrics, request and handler, the composition and output of the
// export, its pending and active tasks and its progress state (0 idle). There is no codec here:
// start keeps the export as the active task, and no progress is known while it runs.
package transform;

import M1.TransformationRequest;

import app.media.ListenerGroup;

import builder.ResultBuilder;

import playback.LooperHandler;

import progress.ProgressHolder;

public class MediaExporter implements transcode.Transcoder {
    public final ListenerGroup listeners = new ListenerGroup();
    public final ResultBuilder resultBuilder = new ResultBuilder();
    public final MetricsCollector metricsCollector;
    public final TransformationRequest config;
    public final LooperHandler handler;
    public boolean restartable;
    public MediaComposition composition;
    public String outputTarget;
    public Object pendingTask;
    public Object activeTask;
    public int progressState;

    public MediaExporter(TransformationRequest config, LooperHandler handler, MetricsCollector metricsCollector) {
        this.config = config;
        this.handler = handler;
        this.metricsCollector = metricsCollector;
    }

    public boolean canRestart() {
        return restartable;
    }

    public boolean shouldReportMetrics() {
        return metricsCollector != null;
    }

    /** 0: no export; 3: exporting, progress unknown. */
    public int getProgress(ProgressHolder holder) {
        return activeTask == null ? 0 : 3;
    }

    public void start(MediaComposition composition, ExportRequest request, LooperHandler handler, long startPositionMs) {
        this.composition = composition;
        this.outputTarget = request.outputPath;
        activeTask = request;
        progressState = 1;
    }

    public void cleanUp() {
        pendingTask = null;
    }

    @Override
    public void cancel() {
        pendingTask = null;
        activeTask = null;
        progressState = 0;
    }
}
