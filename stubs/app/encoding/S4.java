// Stand-in: ML Kit's shaded immutable list (renamed S4), read by ListItemIterator through size and get.
package app.encoding;

import java.util.AbstractList;

public abstract class S4 extends AbstractList<Object> {}
