/*
 * Exercises media helpers under Robolectric: ImageExtractor's header sniffing and its one-shot
 * read of a whole image, TrackList's ordering of cues by zIndex, and TaskDispatcher's turning a
 * spanned CueData into a Bundle and back after that Bundle passes through a Parcel.
 */
package app.media

import android.os.Bundle
import android.os.Parcel
import android.text.SpannableString
import android.text.Spanned
import app.bridge.TaskDispatcher
import app.media.extractor.ImageExtractor
import app.media.format.ChunkInfo
import app.media.format.CueData
import app.media.format.SegmentInfo
import app.media.format.TrackList
import container.InputSource
import container.SeekPosition
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryLeftoversTest {
    /**
     * An in-memory InputSource over data, with pos as the read offset.
     */
    private class Bytes(val data: ByteArray) : InputSource {
        var pos = 0
        /**
         * Copies length bytes from pos without advancing it, so a sniff leaves the source unread;
         * asking past the end makes copyInto throw.
         */
        override fun peekFully(target: ByteArray, offset: Int, length: Int) = data.copyInto(target, offset, pos, pos + length).let {}
        override fun read(target: ByteArray, offset: Int, length: Int): Int {
            // Returns -1 at the end; otherwise it returns at most what remains, so 7 bytes at pos
            // 5 with length 4 give 2.
            if (pos == data.size) return -1
            val n = minOf(length, data.size - pos)
            data.copyInto(target, offset, pos, pos + n)
            pos += n
            return n
        }
    }

    /**
     * Each Int is truncated to a byte, so 0xFF becomes -1.
     */
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    /**
     * Only text and zIndex vary; every other argument is fixed, including the 0.5f line checked
     * after the round trip.
     */
    private fun cue(text: CharSequence?, zIndex: Int) = CueData(
        text, null, null, null, 0.5f, 0, 0, 0.25f, 0, 1, 0.1f, 0.8f, -Float.MAX_VALUE, false, 0, 0, 0f, zIndex,
    )

    @Test
    fun imageExtractorSniffsPngBmpAndJpegHeadersAndHandsOnTheWholeFile() {
        val png = bytes(0x89, 0x50, 0x4E, 0x47, 1, 2, 3)
        val bmp = bytes(0x42, 0x4D, 9, 9)
        val jpeg = bytes(0xFF, 0xD8, 0xFF, 0xE0)
        // The arguments pick the format: (0, 0) takes the first array, (1, 0) the second and (1)
        // the third, each refusing another one's header.
        val pngReader = ImageExtractor(0, 0)
        assertTrue(pngReader.sniff(Bytes(png)))
        assertFalse(pngReader.sniff(Bytes(bmp)))
        assertTrue(ImageExtractor(1, 0).sniff(Bytes(bmp)))
        assertFalse(ImageExtractor(1, 0).sniff(Bytes(jpeg)))
        assertTrue(ImageExtractor(1).sniff(Bytes(jpeg)))
        assertFalse(ImageExtractor(1).sniff(Bytes(png)))

        var sample: Pair<String, ByteArray>? = null
        pngReader.init { mime, data -> sample = mime to data }
        // One read call ends with -1 and hands over the whole array, trailing bytes included, as a
        // single sample.
        assertEquals(-1, pngReader.read(Bytes(png), SeekPosition()))
        assertEquals("image/png", sample!!.first)
        assertArrayEquals(png, sample!!.second)
    }

    @Test
    fun trackListSortsCuesByZIndex() {
        val cues = listOf(cue("c", 3), cue("a", 1), cue("b", 2))
        assertEquals(listOf(1, 2, 3), TrackList(cues).items.map { (it as CueData).zIndex })
    }

    @Test
    fun cueSpansSurviveTheBundleRoundTrip() {
        val text = SpannableString("ruby voice")
        text.setSpan(SegmentInfo("rb", 2), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(ChunkInfo("alice"), 5, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // The bundle crosses a process as a parcel, which keeps the plain text only.
        val parcel = Parcel.obtain()
        parcel.writeBundle(TaskDispatcher(20).apply(cue(text, 7)) as Bundle)
        // The parcel must be rewound before reading, or readBundle would start at the end of what
        // was written.
        parcel.setDataPosition(0)
        val bundle = parcel.readBundle(javaClass.classLoader)!!
        parcel.recycle()
        val back = TaskDispatcher(19).apply(bundle) as CueData

        val spanned = back.text as Spanned
        assertEquals("ruby voice", spanned.toString())
        val segment = spanned.getSpans(0, spanned.length, SegmentInfo::class.java).single()
        assertEquals("rb" to 2, segment.uri to segment.index)
        assertEquals(0 to 4, spanned.getSpanStart(segment) to spanned.getSpanEnd(segment))
        val chunk = spanned.getSpans(0, spanned.length, ChunkInfo::class.java).single()
        assertEquals("alice", chunk.uri)
        assertEquals(Spanned.SPAN_INCLUSIVE_EXCLUSIVE, spanned.getSpanFlags(chunk))
        assertEquals(7, back.zIndex)
        assertEquals(0.5f, back.line)
    }
}
