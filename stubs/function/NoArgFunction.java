// Stand-in for Kotlin's no-argument function type (renamed function.NoArgFunction).
package function;

import kotlin.jvm.functions.Function0;

public interface NoArgFunction extends Function0<Object> {
}
