// Stand-in for a renamed Kotlin runtime class (kotlin.jvm.internal.d_2): the value an
// app.camera.config.Invoker is run with; nothing in the tree says more of it.
package kotlin.jvm.internal;

public class d_2 {
}
