// Stand-in for Kotlin's ContinuationImpl (renamed C5.c_2): a continuation that can be intercepted
// by the dispatcher in its context.
package C5

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor

abstract class c_2 : Continuation<Any?> {
    fun intercepted(): Continuation<Any?> = context[ContinuationInterceptor]?.interceptContinuation(this) ?: this
}
