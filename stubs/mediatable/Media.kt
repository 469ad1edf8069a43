// Stand-ins for media3's codec tables (renamed mediatable.MediaMimes, MediaTable): the MIME types
// and profile lists the tables are built from, and a table keyed by track kind.
package mediatable

import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat

class MediaTable(val table: Map<Int, MutableMap<Any?, Any?>>)

object MediaMimes {
    val baseVideoMime: String = MediaFormat.MIMETYPE_VIDEO_HEVC
    val legacyVideoMime: String = MediaFormat.MIMETYPE_VIDEO_MPEG2
    val coreVideoMime: String = MediaFormat.MIMETYPE_VIDEO_AV1
    val extendedVideoMime: String = MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION
    val vpxVideoMime: String? = MediaFormat.MIMETYPE_VIDEO_VP9
    val extraAudioMime: String = MediaFormat.MIMETYPE_AUDIO_OPUS
    val primaryProfiles = lazy { listOf(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh) }
    val secondaryProfiles = lazy { listOf(CodecProfileLevel.VP8ProfileMain) }

    fun defaultTable() = MediaTable(LinkedHashMap())
}
