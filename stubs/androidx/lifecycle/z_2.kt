// Stand-in for lifecycle's MutableLiveData (renamed androidx.lifecycle.z_2): holds the latest value,
// which d() reads.
package androidx.lifecycle

class z_2(@Volatile var value: Any?) {
    fun d(): Any? = value
}
