// Stand-in for media3's ListenerSet.Event (renamed): one event delivered to one listener.
package playback

interface ListenerEvent {
    fun invoke(item: Any?)
}
