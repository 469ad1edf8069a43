/*
 * Hands out a shared K4, looked up by a fresh H4_2 key in a B7 cache that is created on first use,
 * all behind a class-wide lock.
 */
package app.encoding;

import app.bridge3.B7;

public abstract class LoggerProvider {

    public static B7 instanceCache;

    public static synchronized K4 getInstance() {
        // Both required properties are always set, so the check below passes.
        byte flags = (byte) (1 | 2);
        if (flags == 3) {
            H4_2 key = new H4_2();
            // The cache is built once, with argument 1, and reused on later calls; a new H4_2 key
            // is made on every call.
            synchronized (LoggerProvider.class) {
                if (instanceCache == null) {
                    instanceCache = new B7(1);
                }

                K4 instance = (K4) instanceCache.get(key);
                return instance;
            }
        } else {
            // Lists each property whose bit is clear; for example, flags 2 yields "Missing
            // required properties: enableFirelog".
            StringBuilder builder = new StringBuilder();
            if ((flags & 1) == 0) {
                builder.append(" enableFirelog");
            }
            if ((flags & 2) == 0) {
                builder.append(" firelogEventType");
            }
            throw new IllegalStateException("Missing required properties:" + builder.toString());
        }
    }
}
