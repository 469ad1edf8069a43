// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Resolver (renamed): attaches a
// completer and returns a label for the future.
package futures

interface FutureResolver {
    fun resolve(completer: FutureCompleter): Any?
}
