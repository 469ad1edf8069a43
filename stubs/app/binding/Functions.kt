// Stand-ins: Kotlin's one-argument function type under renamed names (app.binding): one makes a
// future from its argument, the other runs for a value and gives Void.
package app.binding

typealias FutureFactory = (Any?) -> Any?

typealias VoidCallback = (Any?) -> Any?
