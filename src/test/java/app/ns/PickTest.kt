/*
 * Exercises the pick methods of the fim/photo channel by setting the helper's pick file and
 * reading the reply maps. Small photos come back with their bytes, while a large file and a video
 * come back as a path into the cache directory plus a size. The second test covers a cancelled
 * pick, a picker left unanswered, and an oversized file.
 */
package app.ns

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class PickTest {
    /**
     * Casts an Ok reply's value to a map; an Err reply fails the test with a ClassCastException.
     */
    private fun ok(reply: DartSide.Reply) = (reply as DartSide.Reply.Ok).value as Map<*, *>

    @Test
    fun smallPickComesInlineLargeAndVideoAreStagedInCache() {
        val dart = DartSide()
        val photo = TestImages.file("cat.png", byteArrayOf(1, 2, 3))
        dart.pick = photo
        val inline = ok(dart.call("fim/photo", "pickPhoto"))
        assertEquals("cat.png", inline["name"])
        assertArrayEquals(byteArrayOf(1, 2, 3), inline["bytes"] as ByteArray)
        assertEquals("image/png", inline["mime"])

        // 9 MiB of zeros, which the test expects to be copied into the cache directory rather than
        // returned inline.
        dart.pick = File.createTempFile("big", ".zip").apply { writeBytes(ByteArray(9 * 1024 * 1024)) }
        val staged = ok(dart.call("fim/photo", "pickFile", mapOf("accept" to ".zip")))
        val path = File(staged["path"] as String)
        assertEquals(dart.activity.cacheDir, path.parentFile)
        assertTrue(path.name.startsWith("flystar_vin_") && path.name.endsWith(".zip"))
        assertEquals(9L * 1024 * 1024, staged["size"])

        dart.pick = TestImages.file("clip.mp4", ByteArray(100) { it.toByte() })
        val video = ok(dart.call("fim/photo", "pickVideo"))
        assertEquals(100L, video["size"])
        assertEquals("mp4", video["ext"])
    }

    @Test
    fun cancelBusyAndOversizedPicks() {
        val dart = DartSide()
        dart.pick = null
        assertEquals(DartSide.Reply.Ok(null), dart.call("fim/photo", "pickPhoto"))

        dart.answerPicker = false
        // With the picker not answering, the call gives up after 200 ms but the pick stays
        // pending, so the next pick is refused as busy until the picker and dialogs are answered.
        assertEquals(DartSide.Reply.Err("timeout", "no reply in 200 ms"), dart.call("fim/photo", "pickFile", timeoutMs = 200))
        assertEquals("busy", (dart.call("fim/photo", "pickPhoto") as DartSide.Reply.Err).code)
        dart.answerPicker = true
        dart.answerDialogs()

        val huge = File.createTempFile("huge", ".bin")
        // setLength makes a 150 MiB file without writing its content; the pick is expected to fail
        // with code encode.
        RandomAccessFile(huge, "rw").use { it.setLength(150L * 1024 * 1024) }
        dart.pick = huge
        assertEquals("encode", (dart.call("fim/photo", "pickFile") as DartSide.Reply.Err).code)
    }
}
