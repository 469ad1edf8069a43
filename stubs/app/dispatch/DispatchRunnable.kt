// Stand-in for a merged library lambda class (renamed app.dispatch.DispatchRunnable): three
// captured values and the kind that picked the lambda. The library's bodies are lost; running one
// does nothing.
package app.dispatch

class DispatchRunnable(val first: Any?, val second: Any?, val third: Any?, val kind: Int) : Runnable {
    override fun run() {
    }
}
