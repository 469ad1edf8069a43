/*
 * Joins Kotlin's property type and no-argument function type, with get returning the current
 * value.
 */
package app.visual.model;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KProperty;

public interface ValueSource extends KProperty<Object>, Function0<Object> {

    Object get();

}
