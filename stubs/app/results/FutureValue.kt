// Stand-in: Guava's ListenableFuture under a renamed name (app.results.FutureValue).
package app.results

typealias FutureValue = com.google.common.util.concurrent.ListenableFuture<Any?>
