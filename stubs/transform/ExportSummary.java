// Stand-in for media3 transformer's ExportResult (renamed transform.ExportSummary): the inputs
// processed, the two values the export put in it, its status and its error, null when it has none.
package transform;

import com.google.common.collect.ImmutableList;

public final class ExportSummary {
    public final ImmutableList<?> inputs;
    public final String mainValue;
    public final String extraValue;
    public final int status;
    public final ExportError error;

    public ExportSummary(ImmutableList<?> inputs, String mainValue, String extraValue, int status, ExportError error) {
        this.inputs = inputs;
        this.mainValue = mainValue;
        this.extraValue = extraValue;
        this.status = status;
        this.error = error;
    }
}
