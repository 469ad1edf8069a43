// Stand-in for a media3 container extractor (renamed app.media.container.ContainerExtractor)
// that one of the app's extractor factories makes.
package app.media.container;

import app.media.extractor.Extractor;

public final class ContainerExtractor implements Extractor {
}
