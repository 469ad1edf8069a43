// Stand-in for media3's SubtitleExtractor sample (renamed): the serialized cues and their time.
package subtitle

class EncodedSample(@JvmField val timeUs: Long, @JvmField val data: ByteArray)
