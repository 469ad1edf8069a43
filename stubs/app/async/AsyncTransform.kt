// Stand-in: Guava's AsyncFunction under a renamed name (app.async.AsyncTransform): one input to a
// future of the output.
package app.async

typealias AsyncTransform = com.google.common.util.concurrent.AsyncFunction<Any?, Any?>
