// Stand-in for a media3 transformer holder (renamed transform.TransformerRef): the exporter it holds.
package transform;

public class TransformerRef {
    public Object exporter;
}
