/*
 * Drives the fim/video transcode and cancel methods on mp4 files written by Videos.mp4. call waits
 * for a reply, while send returns a poll that gives null until the reply arrives. The tests
 * therefore idle the helper and sleep in a loop to let an export finish. A running transcode makes
 * a second one busy, and cancel answers it as cancelled.
 */
package app.ns

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    private fun code(reply: DartSide.Reply?) = (reply as DartSide.Reply.Err).code

    @Test
    fun transcodeWritesTheMp4IntoCacheAndAnswersWithItsProbe() {
        val dart = DartSide()
        val input = Videos.mp4(File(dart.activity.filesDir, "clip.mp4"), 3840, 2160, 5250)
        val reply = dart.call("fim/video", "transcode", mapOf("path" to input.path, "long_edge" to 1280))
        // The reply is a probe of the output: its path, size, duration and dimensions, here 5250
        // ms and a width of 3840.
        val out = (reply as DartSide.Reply.Ok).value as Map<*, *>
        val file = File(out["path"] as String)
        assertEquals(dart.activity.cacheDir, file.parentFile)
        assertTrue(file.name.startsWith("flystar_vout_") && file.name.endsWith(".mp4"))
        assertEquals(file.length(), out["size"])
        assertEquals(5250L, out["durationMs"])
        assertEquals(3840, out["width"])
    }

    @Test
    fun missingPathUnreadableVideoAndFailedExportAnswerErrors() {
        val dart = DartSide()
        // A missing path argument and a path to a file that does not exist both answer the
        // transcode error code.
        assertEquals("transcode", code(dart.call("fim/video", "transcode", mapOf("long_edge" to 1280))))
        assertEquals("transcode", code(dart.call("fim/video", "transcode", mapOf("path" to File(dart.activity.filesDir, "none.mp4").path))))
        // The input is gone once the export starts: the transformer reports the error, the output is dropped.
        val input = Videos.mp4(File(dart.activity.filesDir, "gone.mp4"), 640, 480, 1000)
        val reply = dart.send("fim/video", "transcode", mapOf("path" to input.path))
        // Null right after sending, so the export is still running when the input is deleted.
        assertNull(reply())
        input.delete()
        while (reply() == null) { dart.idle(); Thread.sleep(5) }
        assertEquals("transcode", code(reply()))
        // No file with the output prefix may remain in the cache after the failure.
        assertFalse(dart.activity.cacheDir.listFiles()!!.any { it.name.startsWith("flystar_vout_") })
    }

    @Test
    fun aSecondCallIsBusyAndCancelEndsTheRunningOne() {
        val dart = DartSide()
        val input = Videos.mp4(File(dart.activity.filesDir, "clip.mp4"), 640, 480, 1000)
        val first = dart.send("fim/video", "transcode", mapOf("path" to input.path))
        // Asked while the first is still running, so it is refused as busy.
        assertEquals("busy", code(dart.call("fim/video", "transcode", mapOf("path" to input.path))))
        while (first() == null) { dart.idle(); Thread.sleep(5) }
        assertEquals(480, ((first() as DartSide.Reply.Ok).value as Map<*, *>)["height"])

        val running = dart.send("fim/video", "transcode", mapOf("path" to input.path))
        assertEquals(DartSide.Reply.Ok(null), dart.call("fim/video", "cancel"))
        // The cancelled reply is read straight after cancel, without idling.
        assertEquals("cancelled", code(running()))
    }
}
