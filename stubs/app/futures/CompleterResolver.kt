// Stand-in: androidx.concurrent's CallbackToFutureAdapter.Resolver under another renamed name (the
// stand-in is futures.FutureResolver).
package app.futures

typealias CompleterResolver = futures.FutureResolver
