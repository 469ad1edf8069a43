// Stand-in: media3 transformer's Transformer.Listener (its renamed name is not in the tree): told
// on the transformer's looper when an export has completed or has failed.
package d2;

public interface TransformerListener {
    void onCompleted(y_2 editedItem, String outputPath);

    void onError(y_2 editedItem, String outputPath, Exception error);
}
