package app.visual.model;

import function.NoArgFunction;

/**
 * A property whose value is read through a single no-argument get call.
 */
public interface ValueSource extends ValueProperty, NoArgFunction {

    Object get();

}
