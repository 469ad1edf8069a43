/*
 * runSuspendBlock calls the block with a wrapped completion and picks the wrapper according to
 * whether the completion's context is EmptyCoroutineContext.
 */
package app.bridge3

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

fun Continuation<Any?>.intercepted(): Continuation<Any?> {
    // Only a ContinuationImpl can be intercepted
    return (this as? C5.c_2)?.intercepted() ?: this
}

fun Function2<Any?, Continuation<Any?>, Any?>.runSuspendBlock(
    receiver: Any?, 
    completion: Continuation<Any?>
): Any? {
    // An empty context gets the B5.b_2 wrapper; any other context goes to B5.c_2 together with
    // that context.
    if (completion.context === EmptyCoroutineContext) {
        val next = B5.b_2(completion)
        require(completion.context === EmptyCoroutineContext) {
            "Coroutines with restricted suspension must have EmptyCoroutineContext"
        }
        return (this as (Any?, Continuation<Any?>) -> Any?).invoke(receiver, next)
    }
    
    return (this as (Any?, Continuation<Any?>) -> Any?).invoke(receiver, B5.c_2(completion, completion.context))
}
