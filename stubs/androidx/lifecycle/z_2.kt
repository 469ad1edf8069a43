// Stand-in for lifecycle's MutableLiveData (renamed androidx.lifecycle.z_2): holds the latest value.
package androidx.lifecycle

class z_2(@Volatile var value: Any?)
