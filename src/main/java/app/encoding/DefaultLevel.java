/*
 * Holds one int constant, DEFAULT_LEVEL, set to zero when the class initializes.
 */
package app.encoding;

import java.util.logging.Logger;

public abstract class DefaultLevel {
    public static final int DEFAULT_LEVEL;

    static {
        DEFAULT_LEVEL = 0;
        Logger.getLogger(DefaultLevel.class.getName());
    }
}
