package app.context

import android.os.Handler
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object ContextUtils {
    /**
     * Volatile so that a handler assigned on one thread is seen by readers on other threads. It
     * stays null until assigned.
     */
    @JvmField
    @Volatile
    var handler: Handler? = null
}

// Drops the element when it carries the given key.
fun minus(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext =
    if (element.key == key) EmptyCoroutineContext else element

// Folds the given context onto the element; an empty context leaves the element as it is.
fun plus(element: CoroutineContext.Element, context: CoroutineContext): CoroutineContext =
    if (context === EmptyCoroutineContext) element
    else context.fold<CoroutineContext>(element) { acc, item -> acc + item }
