// Stand-in for a media3 transformer's export callback (renamed transform.ExportCallback): the holder
// of the exporter it reports to and the values it reports with.
package transform;

import util.ValueHolder;

public class ExportCallback {
    public final TransformerRef transformerRef = new TransformerRef();
    public final ValueHolder valueHolder = new ValueHolder();
}
