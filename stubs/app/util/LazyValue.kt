// Stand-in for Kotlin's Lazy (renamed app.util.LazyValue): whether the value is made yet, and the
// value.
package app.util

interface LazyValue {
    fun isInitialized(): Boolean

    fun getValue(): Any?
}
