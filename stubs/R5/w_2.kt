// Stand-in for a renamed coroutine context element of kotlinx.coroutines (R5.w_2): only a type here.
package R5

interface w_2 : kotlin.coroutines.CoroutineContext.Element
