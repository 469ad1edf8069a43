// Stand-in for media3 transformer's Composition (renamed transform.MediaComposition): only a type here.
package transform;

public class MediaComposition {
}
