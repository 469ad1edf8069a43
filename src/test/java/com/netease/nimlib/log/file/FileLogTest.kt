/*
 * Exercises the SDK file log: where lines land and how long lines are cut. It also covers how the
 * legacy file moves, old days and full parts are gzipped, age and size limits delete files, an
 * unwritable folder falls back, and lines are copied to a mapped file. Files are named by date
 * through day(). Writes land off the test thread, so each check polls with waitUntil. The last
 * test covers LogDesensitizer masking, which consoleLogEnabled turns off.
 */
package com.netease.nimlib.log.file

import android.util.Log
import app.bridge3.AppStartup
import com.netease.nimlib.SdkConfig
import com.netease.nimlib.log.debug.LogDesensitizer
import com.netease.nimlib.log.file.core.Logger2
import com.netease.nimlib.sdk.misc.model.LogDesensitizationConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration
import java.util.Date
import java.util.UUID
import java.util.zip.GZIPInputStream

/**
 * The SDK's file log. The SDK starts once per JVM, so the tests through its start find its log
 * folder through LogLocationHolder; the others build their own writer in a fresh folder.
 */
@RunWith(RobolectricTestRunner::class)
class FileLogTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One mebibyte; the tests size files to 8 or 40 of these to force rolls and quota trimming.
     */
    private val mb = 1024L * 1024

    @Before
    fun start() {
        AppStartup.setUp(app)
    }

    /**
     * Today's date plus offset days, at 86 400 000 ms a day, in the writer's file-name format; -1
     * gives yesterday's name.
     */
    private fun day(offset: Int) = RollingLogFile.dateFormat.get()!!.format(Date(System.currentTimeMillis() + offset * 86_400_000L))

    /**
     * Up to 500 tries 20 ms apart, about 10 s, before failing with what.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        repeat(500) {
            // A file being rolled can vanish between the check and the read: try again.
            if (runCatching(condition).getOrDefault(false)) return
            Thread.sleep(20)
        }
        fail("timed out: $what")
    }

    /**
     * Makes parent folders and sets the length without writing content, so a file can look 8 or 40
     * MB cheaply.
     */
    private fun sized(file: File, length: Long) = file.apply {
        parentFile!!.mkdirs()
        RandomAccessFile(this, "rw").use { it.setLength(length) }
    }

    /**
     * Root of the log folder the SDK start chose.
     */
    private fun startRoot() = File(LogLocationHolder.getLocation().logPath)

    @Test
    fun sdkLogLinesLandInTodaysFileWithTheirHeadAndLengthCap() {
        assertTrue(startRoot().path.endsWith("/cache/nim/log"))
        val msg = "line-" + UUID.randomUUID()
        Logger2.info("FileLogTest", msg)
        Logger2.warn("FileLogTest", "$msg-long-" + "x".repeat(9000))
        val file = File(startRoot(), "nim_sdk_log/${day(0)}.nim_sdk")
        waitUntil("both lines in $file") { file.isFile && file.readText().contains("$msg-long-") }
        val lines = file.readLines()
        // A head is the timestamp to milliseconds, the tag, a bracketed number, a bracketed pair
        // of one letter and one character, then a slash and the text.
        val head = Regex("""\d{4}-\d\d-\d\d \d\d:\d\d:\d\d\.\d{3} FileLogTest: \[\d+]\[[FBU]\|[2345WU]]/$msg""")
        assertTrue(lines.toString(), lines.any { head.matches(it) })
        val long = lines.single { it.contains("$msg-long-") }
        // The line is cut to 8192 characters and the 16-character marker is added: 8192 + 16 =
        // 8208.
        assertEquals(8192 + " ... (truncated)".length, long.length)
        assertTrue(long.endsWith("x ... (truncated)"))
    }

    @Test
    fun legacyFileMovesInAndOldDaysAndFullPartsAreGzipped() {
        val dir = File(app.cacheDir, "logs-" + UUID.randomUUID())
        File(dir, "nim_sdk.log").apply { parentFile!!.mkdirs() }.writeText("legacy\n")
        val sub = File(dir, "nim_sdk_log").apply { mkdirs() }
        File(sub, "${day(-1)}.nim_sdk").writeText("yesterday\n")
        // Building and configuring the writer moves nim_sdk.log into nim_sdk_log at once and gzips
        // yesterday's file in the background.
        val writer = FileLogWriter(LogLocation.create(app, dir.path, dir.path), false)
        writer.configure(dir.path, "nim_sdk.log", Log.DEBUG, 0, 0, true, null)

        assertFalse(File(dir, "nim_sdk.log").exists())
        assertEquals("legacy\n", File(sub, "nim_sdk.log").readText())
        val gz = File(sub, "${day(-1)}.nim_sdk.gz")
        waitUntil("yesterday gzipped") { gz.isFile && !File(sub, "${day(-1)}.nim_sdk").exists() }
        assertEquals("yesterday\n", GZIPInputStream(gz.inputStream()).reader().readText())

        val active = File(sub, "${day(0)}.nim_sdk")
        // Growing today's file to 8 MB makes the next line roll it: the content goes to part .1.gz
        // and today's file restarts under 1 MB.
        sized(active, 8 * mb)
        writer.info("FileLogTest", "after the part")
        waitUntil("new part started") { active.length() < mb && active.readText().contains("after the part") }
        val part = File(sub, "${day(0)}.nim_sdk.1.gz")
        assertTrue(part.isFile)
        // skip on the gzip stream returns the uncompressed byte count, showing the part kept all 8
        // MB.
        assertEquals(8 * mb, GZIPInputStream(part.inputStream()).use { it.skip(Long.MAX_VALUE) })
    }

    @Test
    fun sdkLogDeletesFilesPastTheirAgeWhenItsFileRolls() {
        val active = File(startRoot(), "nim_sdk_log/${day(0)}.nim_sdk")
        Logger2.info("FileLogTest", "open")
        waitUntil("today's file") { active.isFile }
        val other = File(startRoot(), "nim_other-" + UUID.randomUUID())
        // An 8-day-old file is past the age limit and a 6-day-old one within it; the resize below
        // forces the roll that runs the check.
        val expired = File(other, "${day(-8)}.nim_other").apply { parentFile!!.mkdirs(); writeText("old") }
        val kept = File(other, "${day(-6)}.nim_other").apply { writeText("recent") }
        sized(active, 8 * mb)

        val msg = "rolled-" + UUID.randomUUID()
        Logger2.info("FileLogTest", msg)
        waitUntil("line after the roll") { active.length() < mb && active.readText().contains(msg) }
        assertFalse("older than 7 days", expired.exists())
        assertTrue(kept.exists())
    }

    @Test
    fun aFolderOverItsQuotaIsTrimmedOldestFirstAndStillTakesLines() {
        val dir = File(app.cacheDir, "logs-" + UUID.randomUUID())
        val sub = File(dir, "nim_sdk_log")
        // Two 40 MB files, 80 MB in all; after one error line the one from two days back is
        // deleted, yesterday's is kept, and the new line still lands.
        val oldest = sized(File(sub, "${day(-2)}.nim_sdk.1"), 40 * mb)
        val newer = sized(File(dir, "nim_other/${day(-1)}.nim_other"), 40 * mb)
        val writer = FileLogWriter(LogLocation.create(app, dir.path, dir.path), false)
        writer.configure(dir.path, "nim_sdk.log", Log.DEBUG, 0, 0, true, null)
        writer.error("FileLogTest", "quota full")
        val active = File(sub, "${day(0)}.nim_sdk")
        waitUntil("line written") { active.isFile && active.readText().contains("quota full") }
        assertFalse(oldest.exists())
        assertTrue(newer.exists())
    }

    @Test
    fun unwritableExternalFolderFallsBackToTheConfiguredOneAndRetriesAfterItsInterval() {
        val name = "nim_fb" + UUID.randomUUID().toString().take(8)
        val ext = File(app.getExternalFilesDir(null), "logs-" + UUID.randomUUID())
        // A plain file at the log folder's path blocks the external folder, and another blocks the
        // configured one, so the first open fails on both.
        File(ext, "${name}_log").apply { parentFile!!.mkdirs() }.writeText("a file where the log folder goes")
        val location = LogLocation.create(app, ext.path, ext.path)
        assertTrue(location.isExternal)
        val configured = File(location.defaultDir, "${name}_log")
        configured.apply { parentFile!!.mkdirs() }.writeText("blocked as well")
        val writer = FileLogWriter(location, false)
        writer.configure(ext.path, "$name.log", Log.DEBUG, 0, 0, true, null)
        waitUntil("open failure reported") {
            ShadowLog.getLogsForTag("ReportHelper").any { it.msg.contains("kCreateDirectory") && it.msg.contains(name) }
        }

        writer.writeLine("first")
        // The first write tries the configured folder and reports that the fallback failed.
        assertTrue(ShadowLog.getLogsForTag("ReportHelper").any { it.msg.startsWith("fallback failed") && it.msg.contains(name) })
        configured.delete()
        writer.writeLine("second")
        // Deleting the blocker is not enough inside the retry interval: the second line creates
        // nothing.
        assertFalse("no retry within the interval", configured.exists())
        // Three minutes of clock passes the interval, so the third write opens the configured
        // folder; only third and fourth land there.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3))
        writer.writeLine("third")
        writer.writeLine("fourth")
        assertEquals(listOf("third", "fourth"), File(configured, "${day(0)}.$name").readLines())
        assertTrue(ShadowLog.getLogsForTag("ReportHelper").any { it.msg.startsWith("fallback succeeded") })
    }

    @Test
    fun sdkLogAlsoWritesTheMappedFile() {
        val msg = "mapped-" + UUID.randomUUID()
        Logger2.d("FileLogTest", msg)
        val mapped = File(startRoot(), "nim_sdk_ui_mlog/${day(0)}_mapped.nim_sdk_ui")
        // Read as ISO-8859-1 so every byte decodes and the text can be searched.
        waitUntil("line in $mapped") { mapped.isFile && String(mapped.readBytes(), Charsets.ISO_8859_1).contains(msg) }
    }

    @Test
    fun logTextIsMaskedUnlessTheConsoleLogIsOn() {
        val text = "get https://nos.example.org/bucket/a.jpg?token=t1 done"
        // A URL inside log text keeps its scheme and host, and its path and query become ***.
        assertEquals("get https://nos.example.org/*** done", LogDesensitizer.maskUrlForLog(text))
        assertEquals("qwi=\n", LogDesensitizer.encodeUrl("Ab"))
        // With desensitization on, maskUrl gives the encodeUrl form; with it off, the input is
        // returned unchanged.
        assertEquals("qwi=\n", LogDesensitizer.maskUrl("Ab", LogDesensitizationConfig(true)))
        assertEquals("Ab", LogDesensitizer.maskUrl("Ab", LogDesensitizationConfig(false)))
        // With the console log on, masking is skipped; the finally turns it off again because
        // options are shared across tests.
        SdkConfig.getOptions().consoleLogEnabled = true
        try {
            assertEquals(text, LogDesensitizer.maskUrlForLog(text))
        } finally {
            SdkConfig.getOptions().consoleLogEnabled = false
        }
    }
}
