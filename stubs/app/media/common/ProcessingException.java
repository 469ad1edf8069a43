// Stand-in for media3's VideoFrameProcessingException (renamed app.media.common): the failure a
// frame processor reports to its error listener.
package app.media.common;

public class ProcessingException extends Exception {
    public ProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
