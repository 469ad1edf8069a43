// Stand-in for media3 transformer's ExportException (renamed transform.ExportError): a failed export
// and its error code.
package transform;

public class ExportError extends Exception {
    public final int errorCode;

    public ExportError(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
