// Stand-in: media3's ListenerSet.Event under another renamed name (the stand-in is
// playback.ListenerEvent).
package app.events

typealias ListenerEvent = playback.ListenerEvent
