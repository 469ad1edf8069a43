// Stand-in for media3's SubtitleExtractor sample (renamed): the serialized cues and their time.
package subtitle

class EncodedSample(private val timeUs: Long, private val data: ByteArray)
