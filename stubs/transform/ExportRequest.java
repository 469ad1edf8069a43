// Stand-in for the export a media3 transformer starts (renamed transform.ExportRequest): the output
// path, the transformation request and the handler it runs on. The stand-in exporter runs no codec,
// so it only keeps the request as its active task.
package transform;

import M1.TransformationRequest;

import playback.LooperHandler;

public final class ExportRequest {
    public final String outputPath;
    public final TransformationRequest config;
    public final LooperHandler handler;

    public ExportRequest(String outputPath, TransformationRequest config, LooperHandler handler, int unusedFlags, Object unused) {
        this.outputPath = outputPath;
        this.config = config;
        this.handler = handler;
    }
}
