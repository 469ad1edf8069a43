/*
 * Lets MediaMetadataRetriever report duration, size and rotation for mp4 files on disk, and writes
 * such files for the tests. Mp4Retriever walks the box tree with boxes and reads timescale and
 * duration from the movie header. Size and rotation come from the first track header with a
 * non-zero width. The results are added as metadata for that path before the normal shadow
 * setDataSource runs. Videos.mp4 writes the same boxes the reader looks for, so a file it writes
 * reads back with its own width, height and duration.
 */
package app.ns

import android.media.MediaMetadataRetriever
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.RandomAccessFile
import kotlin.math.atan2
import kotlin.math.roundToInt

/**
 * The device's media reader for the tests and the start command (registered in
 * robolectric.properties): a path handed to MediaMetadataRetriever is read for what its mp4 header
 * says (moov: mvhd's duration, the video trak's tkhd size and rotation), so any mp4 on disk, and
 * the transcoder's output written from it, can be probed.
 */
@Implements(MediaMetadataRetriever::class)
class Mp4Retriever : ShadowMediaMetadataRetriever() {
    @Implementation
    override fun setDataSource(path: String) {
        // A header that cannot be read adds nothing; the base call still runs, so the path is
        // accepted either way.
        header(path)?.forEach { (key, value) -> addMetadata(path, key, value) }
        super.setDataSource(path)
    }

    /**
     * Any exception while reading, such as from a truncated file, turns into null.
     */
    private fun header(path: String): Map<Int, String>? = try {
        RandomAccessFile(path, "r").use { f ->
            val moov = boxes(f, 0, f.length(), "moov").firstOrNull() ?: return null
            val mvhd = boxes(f, moov.first, moov.second, "mvhd").firstOrNull() ?: return null
            f.seek(mvhd.first)
            // A version 1 header has 64-bit times and duration; skipping 19 or 11 bytes passes the
            // three flag bytes and the creation and modification times to reach the timescale.
            val v1 = f.read() == 1
            f.skipBytes(if (v1) 19 else 11)
            val timescale = f.readInt()
            // A 32-bit duration is read unsigned by masking.
            val duration = if (v1) f.readLong() else f.readInt().toLong() and 0xffffffffL
            val video = boxes(f, moov.first, moov.second, "trak").mapNotNull { trak ->
                val tkhd = boxes(f, trak.first, trak.second, "tkhd").firstOrNull() ?: return@mapNotNull null
                f.seek(tkhd.first)
                // Skips flags, times, track id, duration and reserved fields to land on the 3x3
                // matrix: 51 bytes for version 1, 39 for version 0.
                f.skipBytes(if (f.read() == 1) 51 else 39)
                val a = f.readInt()
                val b = f.readInt()
                f.skipBytes(28)
                // Width and height are 16.16 fixed point, so the shift keeps the integer part;
                // rotation is the angle of the first two matrix entries, e.g. a=0x10000, b=0 gives
                // 0 and a=0, b=0x10000 gives 90.
                Triple(f.readInt() ushr 16, f.readInt() ushr 16, (atan2(b.toDouble(), a.toDouble()) * 180 / Math.PI).roundToInt().mod(360))
            }.firstOrNull { it.first > 0 } ?: return null
            mapOf(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "${video.first}",
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "${video.second}",
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "${video.third}",
                MediaMetadataRetriever.METADATA_KEY_DURATION to "${if (timescale > 0) duration * 1000 / timescale else 0}",
            )
        }
    } catch (_: Exception) {
        null
    }

    /** The content ranges of the boxes of [type] between [start] and [end]. */
    private fun boxes(f: RandomAccessFile, start: Long, end: Long, type: String): List<Pair<Long, Long>> {
        val found = ArrayList<Pair<Long, Long>>()
        var pos = start
        while (pos + 8 <= end) {
            f.seek(pos)
            var size = f.readInt().toLong() and 0xffffffffL
            val name = ByteArray(4).also { f.readFully(it) }.toString(Charsets.ISO_8859_1)
            var header = 8L
            // A size of 1 means a 64-bit size follows the type, and 0 means the box runs to the
            // end of the range.
            if (size == 1L) { size = f.readLong(); header = 16 } else if (size == 0L) size = end - pos
            // A size smaller than its own header cannot be a box, so the walk ends there.
            if (size < header) break
            if (name == type) found.add(Pair(pos + header, pos + size))
            pos += size
        }
        return found
    }
}

object Videos {
    /** Writes a minimal mp4 (ftyp, moov with mvhd and one video trak, mdat) of the given size and duration. */
    fun mp4(file: File, width: Int, height: Int, durationMs: Int): File {
        fun box(type: String, body: DataOutputStream.() -> Unit): ByteArray {
            val content = ByteArrayOutputStream().also { DataOutputStream(it).body() }.toByteArray()
            // Prefixes the body with its 32-bit size, which counts the 8 header bytes, and its
            // type.
            return ByteArrayOutputStream().also { DataOutputStream(it).run { writeInt(content.size + 8); writeBytes(type); write(content) } }.toByteArray()
        }
        // The identity matrix in 16.16 and 2.30 fixed point, so the reader finds a rotation of 0.
        val matrix: DataOutputStream.() -> Unit = { intArrayOf(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000).forEach { writeInt(it) } }
        // Timescale 1000 makes the duration field equal to the milliseconds passed in.
        val mvhd = box("mvhd") { writeInt(0); writeInt(0); writeInt(0); writeInt(1000); writeInt(durationMs); writeInt(0x10000); writeShort(0x100); write(ByteArray(10)); matrix(); write(ByteArray(24)); writeInt(2) }
        // Version 0 with flags 3; width and height are shifted into 16.16 fixed point to match the
        // reader's shift.
        val tkhd = box("tkhd") { writeInt(3); writeInt(0); writeInt(0); writeInt(1); writeInt(0); writeInt(durationMs); write(ByteArray(16)); matrix(); writeInt(width shl 16); writeInt(height shl 16) }
        val trak = box("trak") { write(tkhd) }
        file.parentFile?.mkdirs()
        // The mdat holds 4096 filler bytes after the moov.
        file.writeBytes(box("ftyp") { writeBytes("isom"); writeInt(0); writeBytes("isom") } + box("moov") { write(mvhd); write(trak) } + box("mdat") { write(ByteArray(4096) { it.toByte() }) })
        return file
    }
}
