// Stand-in for Kotlin's one-argument function type (renamed function.FrameFilter).
package function;

import kotlin.jvm.functions.Function1;

public interface FrameFilter extends Function1<Object, Object> {
}
