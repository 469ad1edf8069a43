// Stand-in for Kotlin's restricted and plain suspend-block wrappers (renamed B5.b_2 and B5.c_2):
// continuations that hand the block's result on to its completion.
package B5

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class b_2(private val completion: Continuation<Any?>) : Continuation<Any?> {
    override val context: CoroutineContext get() = EmptyCoroutineContext

    override fun resumeWith(result: Result<Any?>) = completion.resumeWith(result)
}

class c_2(private val completion: Continuation<Any?>, override val context: CoroutineContext) : Continuation<Any?> {
    override fun resumeWith(result: Result<Any?>) = completion.resumeWith(result)
}
