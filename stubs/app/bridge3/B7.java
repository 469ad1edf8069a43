// Stand-in: ML Kit's lazy instance map under its renamed name (kind 1: the firelog loggers, one
// per options key). get makes the value for a key once and keeps it.
package app.bridge3;

import app.encoding.K4;
import java.util.HashMap;
import java.util.Map;

public final class B7 {
    private final Map<Object, Object> instances = new HashMap<>();

    public B7(int kind) {
    }

    public synchronized Object get(Object key) {
        Object instance = instances.get(key);
        if (instance == null) {
            instance = new K4();
            instances.put(key, instance);
        }
        return instance;
    }
}
