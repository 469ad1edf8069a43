// Stand-in for media3's Consumer (renamed).
package playback

interface ItemConsumer {
    fun accept(item: Any?)
}
