// Stand-in for a library's one-argument consumer (renamed consumer.ValueConsumer).
package consumer

interface ValueConsumer {
    fun accept(obj: Any?)
}
