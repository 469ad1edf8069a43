package app.bridge2;

import java.io.File;

/**
 * Groups a session, a frame and a file. Each field is set once in the constructor.
 */
public final class ProcessResult {
    public final VideoTranscodeSession status;
    public final VideoFrame frame;
    public final File file;

    public ProcessResult(VideoTranscodeSession status,VideoFrame frame,File file){
        this.status = status;
        this.frame = frame;
        this.file = file;
    }
}
