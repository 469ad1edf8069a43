// Stand-in for Kotlin reflection's KProperty (renamed app.visual.model.ValueProperty): the real one.
package app.visual.model;

import kotlin.reflect.KProperty;

public interface ValueProperty extends KProperty<Object> {
}
