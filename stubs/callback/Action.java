// Stand-in for Kotlin's no-argument function type as the SDK's Flutter plugin takes it (renamed
// callback.Action).
package callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface Action extends Function0<Unit> {
}
