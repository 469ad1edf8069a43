// Stand-ins for CameraX's surface and lifecycle pieces (renamed app.surface): update and value
// listeners, the implementation a provider attaches callbacks to, lifecycle bindings and their
// owner's observable, the connector holder, an immediate value task and a deferrable surface that
// logs its use counts.
package app.surface

import android.util.Log
import androidx.lifecycle.A_2
import app.connector.QuicConnector
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

fun interface UpdateListener {
    fun onUpdate(update: Any?)
}

class ValueHolder(val value: Any?)

interface ValueObserver {
    fun onValue(value: Any?)

    fun onError(error: Throwable)
}

fun interface ImplementationCallback {
    fun onAttached()
}

class Implementation {
    val callbacks = ArrayList<ImplementationCallback?>()

    fun attach(callback: ImplementationCallback?) {
        callbacks.add(callback)
    }
}

class ImplementationProvider(private val implementation: Implementation) {
    fun implementation(): Implementation = implementation
}

class BindingObservable {
    val observers = LinkedHashSet<A_2?>()

    fun unregister(observer: A_2?) {
        observers.remove(observer)
    }
}

class BindingOwner(private val observable: BindingObservable) {
    fun observable(): BindingObservable = observable
}

class LifecycleBinding(private val owner: BindingOwner) {
    fun owner(): BindingOwner = owner
}

class ConnectorHolder(val connector: QuicConnector)

class ImmediateValueTask(val source: ValueHolder)

class SurfaceHandle(val terminationFuture: Future<*>) {
    val lock = Any()
    var closed = false
    var useCount = 0

    fun logCounts(used: Int, total: Int, message: String) {
        Log.d("DeferrableSurface", "$message(used: $used, total: $total) $this")
    }

    companion object {
        val usedCount = AtomicInteger()
        val totalCount = AtomicInteger()
    }
}
