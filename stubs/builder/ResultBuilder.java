// Stand-in for media3 transformer's ExportResult.Builder (renamed builder.ResultBuilder): the inputs
// processed (itemsBuilder, a Guava ImmutableList.Builder), the two values, the status and the error of
// the result it builds; reset starts it over empty.
package builder;

import com.google.common.collect.ImmutableList;

import transform.ExportError;
import transform.ExportSummary;

public final class ResultBuilder {
    public Object itemsBuilder = new ImmutableList.Builder<>();
    public String mainValue;
    public String extraValue;
    public int status;
    public ExportError error;

    public void reset() {
        itemsBuilder = new ImmutableList.Builder<>();
        mainValue = null;
        extraValue = null;
        status = 0;
        error = null;
    }

    public ExportSummary build() {
        return new ExportSummary(((ImmutableList.Builder<?>) itemsBuilder).build(), mainValue, extraValue, status, error);
    }
}
