// Stand-in for camera-pipe's DurationNs (renamed app.timing.NanoDuration): a span of nanoseconds.
package app.timing

data class NanoDuration(val value: Long)
