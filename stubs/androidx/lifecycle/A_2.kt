// Stand-in for lifecycle's Observer (renamed androidx.lifecycle.A_2): only its type is used.
package androidx.lifecycle

interface A_2
