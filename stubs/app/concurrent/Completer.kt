// Stand-in: androidx.concurrent's CallbackToFutureAdapter.Completer under another renamed name
// (the fuller stand-in is futures.FutureCompleter).
package app.concurrent

typealias Completer = futures.FutureCompleter
