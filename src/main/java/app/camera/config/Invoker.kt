/*
 * Single-method contract: run takes a d_2 value and returns any result, possibly null.
 */
package app.camera.config

interface Invoker {
    fun run(input: kotlin.jvm.internal.d_2): Any?
}
