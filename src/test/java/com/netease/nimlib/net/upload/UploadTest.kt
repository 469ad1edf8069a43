/*
 * Uploads a seeded 10,000-byte random file through FileUploader to a NosServer, then checks the
 * listener's progress, the returned URL, the server's recorded lookups and chunks, and the
 * per-account NosUploadCache. Each call to upload() blocks by polling until the listener hears
 * success, error or cancel. The server object is shared by every test, so start() resets its
 * lookup and chunk-failure switches, and tests filter or snapshot its lists. The last two tests
 * set up the high-availability runtime and fetch an uploaded URL back through the FCS download
 * manager.
 */
package com.netease.nimlib.net.upload

import app.ns.DartSide
import com.netease.nim.highavailable.HighAvailableRuntime
import com.netease.nim.highavailable.enums.HAvailableFCSDownloadType
import com.netease.nim.highavailable.enums.HAvailableFCSErrorCode
import com.netease.nimlib.AppConfig
import com.netease.nimlib.SdkConfig
import com.netease.nimlib.biz.fcs.FcsDownloadTask
import com.netease.nimlib.biz.fcs.FcsNextManager
import com.netease.nimlib.biz.fcs.HighAvailableManager
import com.netease.nimlib.highavailable.HighAvailableObjectInitor
import com.netease.nimlib.highavailable.HighAvailableObjectManager
import com.netease.nimlib.highavailable.HighAvailableTrackerRegistry
import com.netease.nimlib.net.nos.upload.core.UploadConfig
import com.netease.nimlib.net.transfer.download.TransferListener
import com.netease.nimlib.net.transfer.download.TransferTask
import com.netease.nimlib.net.upload2.UploadListener
import com.netease.nimlib.plugin.PluginManager
import com.netease.nimlib.report.ReportManager
import com.netease.nimlib.v2.cache.NosUploadCache
import com.netease.nimlib.v2.nos.task.UploadHandle
import com.netease.nimlib.v2.upload.FileUploader
import imserver.NosServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

/** Uploads through the SDK's file uploader and downloads through FCS, against the stand-in upload servers. */
@RunWith(RobolectricTestRunner::class)
class UploadTest {
    /**
     * Started once for the whole class, so its lookups and chunks lists keep entries from earlier
     * tests; tests filter them by bucket or compare against a size taken before the upload.
     */
    companion object {
        val server = NosServer().also { it.start() }
    }

    /** What one upload's listener heard. */
    private class Heard(val cancelAfterFirstChunk: UploadHandle? = null) : UploadListener {
        /**
         * Copy-on-write list and volatile fields, because the test thread polls them while the
         * uploader's callbacks write them.
         */
        val progress = CopyOnWriteArrayList<Long>()
        @Volatile var url: String? = null
        @Volatile var code: Int? = null
        @Volatile var canceled = false
        override fun onProgress(tag: Any?, current: Long, total: Long) {
            progress.add(current)
            // With a handle, cancel follows the first progress callback, so the interrupted test
            // sees exactly one entry, 4096, before onCancel.
            cancelAfterFirstChunk?.cancel()
        }
        override fun onSuccess(tag: Any?, url: String?) { this.url = url }
        override fun onError(tag: Any?, code: Int, fcsErrorCode: HAvailableFCSErrorCode?, message: String?, throwable: Throwable?) { this.code = code }
        override fun onCancel(tag: Any?) { canceled = true }
        /**
         * Any one of the three end callbacks stops await in upload(); if none comes, await throws
         * after its timeout.
         */
        fun ended() = url != null || code != null || canceled
    }

    private lateinit var file: File
    private lateinit var bytes: ByteArray

    @Before
    fun start() {
        DartSide()
        AppConfig.setAccount("ann")
        // Put the lookup back up, since failedLookupFailsTheUploadBeforeAnyChunk turns it off.
        server.lbsUp = true
        // Clear chunk failures left over from failedChunkIsSentAgainUntilTheRetriesRunOut.
        server.failChunks(0)
        // Seeded, so the bytes are the same each run; with 4096-byte chunks, 10,000 bytes split as
        // 4096 + 4096 + 1808.
        bytes = Random(7).nextBytes(10_000)
        // nanoTime makes each test's path unique, so cache entries keyed by absolute path don't
        // carry over between tests.
        file = File(SdkConfig.getContext().cacheDir, "upload-${System.nanoTime()}.bin").also { it.writeBytes(bytes) }
    }

    /**
     * Polls every 20 ms; check throws IllegalStateException("timed out") once the deadline passes
     * (15 s by default).
     */
    private fun await(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun upload(bucket: String, token: String, retry: Int = 1, handle: UploadHandle = UploadHandle(), heard: Heard = Heard()): Heard {
        // chunkSize fixes the boundaries the tests assert: progress 4096, 8192, 10,000 and chunk
        // names such as @4096+4096.
        val config = UploadConfig(bucket, "obj-" + file.name, token).apply { chunkSize = 4096 }
        FileUploader().upload(handle, SdkConfig.getContext(), file, "tag", null, null, config, server.lbsUrl(), retry, heard)
        await { heard.ended() }
        return heard
    }

    @Test
    fun uploadLooksUpTheAddressSendsChunksAndGivesTheUrl() {
        val heard = upload("b-upload", server.issueToken())
        assertEquals("http://" + URL(server.baseUrl()).authority + "/nos/b-upload/obj-" + file.name, heard.url)
        assertEquals(listOf(4096L, 8192L, 10_000L), heard.progress)
        assertArrayEquals(bytes, URL(heard.url).readBytes())
        // last, because lookups from earlier tests stay in the list.
        val lookup = server.lookups.last { it["bucket"] == "b-upload" }
        assertEquals(SdkConfig.getAppKey(), lookup["k"])
        assertEquals("ann", lookup["id"])
        // the lookup went through the high-availability tool, whose tracker reports reach the report manager
        assertTrue(HighAvailableTrackerRegistry.isTrackerRegistered())
        assertTrue(ReportManager.getInstance().events.any { it.optString("url").contains("bucket=b-upload") })
        // After a full upload no resume context is kept for the file's path.
        assertNull(NosUploadCache("ann").queryFileContext(file.absolutePath))
    }

    @Test
    fun interruptedUploadGoesOnFromTheUploadCache() {
        val token = server.issueToken()
        val handle = UploadHandle()
        // The same handle goes to the uploader and to the listener, so the listener cancels its
        // own upload.
        val interrupted = upload("b-resume", token, handle = handle, heard = Heard(handle))
        assertTrue(interrupted.canceled)
        assertEquals(listOf(4096L), interrupted.progress)
        // The cache keeps the resume point, offset 4096, under the file's absolute path.
        assertTrue(NosUploadCache("ann").queryFileContext(file.absolutePath)!!.contains("\"offset\":4096"))

        // Size taken before resuming, so server.chunks[posted] is the first chunk the resumed
        // upload sends.
        val posted = server.chunks.size
        val resumed = upload("b-resume", token)
        assertEquals(listOf(8192L, 10_000L), resumed.progress)
        // Resuming reads offset 4096 from the cache and sends the next 4096 bytes rather than
        // starting at 0.
        assertEquals("b-resume/obj-${file.name}@4096+4096", server.chunks[posted])
        assertArrayEquals(bytes, server.`object`("b-resume", "obj-" + file.name))
    }

    @Test
    fun failedChunkIsSentAgainUntilTheRetriesRunOut() {
        // The first chunk fails once; with the default retry of 1 it is sent again, so @0+4096
        // appears twice.
        server.failChunks(1)
        val retried = upload("b-retry", server.issueToken())
        assertArrayEquals(bytes, URL(retried.url).readBytes())
        assertEquals(2, server.chunks.count { it == "b-retry/obj-${file.name}@0+4096" })

        // Three failures outlast retry = 1, and the listener gets code 500.
        server.failChunks(3)
        val failed = upload("b-retry", server.issueToken(), retry = 1)
        assertEquals(500, failed.code)
    }

    @Test
    fun expiredTokenFailsTheUploadAndDropsWhatWasKept() {
        val token = server.issueToken()
        server.expire(token)
        val heard = upload("b-expired", token)
        assertEquals(403, heard.code)
        // After the expired-token error, both the break-upload token and the file context are gone
        // from the cache.
        assertNull(NosUploadCache("ann").queryBreakUploadToken(file.absolutePath))
        assertNull(NosUploadCache("ann").queryFileContext(file.absolutePath))
    }

    @Test
    fun failedLookupFailsTheUploadBeforeAnyChunk() {
        server.lbsUp = false
        val posted = server.chunks.size
        val heard = upload("b-nolbs", server.issueToken())
        assertEquals(415, heard.code)
        // The lookup failure ends the upload before any chunk is posted, so the chunk count is
        // unchanged.
        assertEquals(posted, server.chunks.size)
    }

    @Test
    fun highAvailabilitySetUpInstallsTheRuntimeAndGivesTheTool() {
        var result: Boolean? = null
        HighAvailableObjectInitor.requestInit("test") { result = it }
        // Polled rather than read at once, in case requestInit answers on another thread.
        await { result != null }
        assertEquals(true, result)
        assertTrue(HighAvailableRuntime.getAdapter() != null)
        val manager = PluginManager.getInstance().highAvailablePlugin.highAvailableManager
        var ready = false
        manager.init { ready = true }
        await { ready }
        assertTrue(manager.isInitialized)
        assertTrue(manager.tool != null)
        // The plugin's manager is the same object as the HighAvailableObjectManager singleton.
        assertTrue(manager === HighAvailableObjectManager.getInstance())
    }

    @Test
    fun fileIsDownloadedThroughFcs() {
        val manager = HighAvailableManager.getManager()
        assertTrue(manager is FcsNextManager)
        var inited: Boolean? = null
        manager.initialize { inited = it }
        // Read at once without await, so the test expects initialize to call back before
        // returning.
        assertEquals(true, inited)
        val uploaded = upload("b-fcs", server.issueToken()).url!!
        val target = File(SdkConfig.getContext().cacheDir, "fcs-${System.nanoTime()}.bin")
        var done = false
        var failed: Int? = null
        val task = FcsDownloadTask(target.absolutePath, uploaded, object : TransferListener {
            override fun onProgress(task: TransferTask, current: Long, total: Long) {}
            override fun onSuccess(task: TransferTask) { done = true }
            override fun onFail(task: TransferTask, code: Int) { failed = code }
        })
        // kThumbnail with the two zero arguments still yields the whole file, as the byte
        // comparison below checks.
        manager.downloadFile(HAvailableFCSDownloadType.kThumbnail, 0, 0, task)
        await { done || failed != null }
        assertArrayEquals(bytes, target.readBytes())
        assertEquals(10_000L, task.progress)
    }
}
