// Stand-in for a renamed one-value function (app.functional.ValueTransform): one value to another.
package app.functional

fun interface ValueTransform {
    fun convert(input: Any?): Any?
}
