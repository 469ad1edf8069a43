/*
 * Holds one int constant, DEFAULT_FLAGS, assigned zero when the class initializes.
 */
package app.encoding;

import java.util.HashMap;

public abstract class DefaultFlags {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        new HashMap<>();
    }
}
