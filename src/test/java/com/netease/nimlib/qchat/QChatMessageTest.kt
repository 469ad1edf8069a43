/*
 * Logs in as qm1 on a QChatServer linked to a NosServer, both started once for the class. It sends
 * text and file messages through QChatMessageService and watches what a second client (qm2)
 * receives. It also follows attachment progress and status through the observer service. Images
 * pushed by the server are checked for a preloaded thumbnail, and attachments are fetched through
 * QChatAttachmentHelper. start() points the SDK at both servers before each test, and end() logs
 * out after each one. await advances the Robolectric main looper so callbacks posted there get to
 * run.
 */
package com.netease.nimlib.qchat

import android.os.Looper
import app.ns.DartSide
import com.netease.nimlib.SdkConfig
import com.netease.nimlib.push.packet.pack.PushPacket
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.AttachmentProgress
import com.netease.nimlib.sdk.qchat.QChatMessageService
import com.netease.nimlib.sdk.qchat.QChatService
import com.netease.nimlib.sdk.qchat.QChatServiceObserver
import com.netease.nimlib.sdk.qchat.model.QChatMessage
import com.netease.nimlib.sdk.qchat.param.QChatLoginParam
import com.netease.nimlib.sdk.qchat.param.QChatSendMessageParam
import com.netease.nimlib.sdk.qchat.result.QChatLoginResult
import com.netease.nimlib.task.RequestContext
import imserver.NosServer
import imserver.QChatServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

/** QChat messages, sent through the message service (a file uploaded first) to another client, received with their thumbnail preloaded, downloaded; against the stand-in QChat and upload servers. */
@RunWith(RobolectricTestRunner::class)
class QChatMessageTest {
    companion object {
        val nos = NosServer().also { it.start() }
        /**
         * nos is assigned before start, so the QChat server knows the upload server from the
         * start; the map gives each account its token.
         */
        val server = QChatServer(mapOf("qm1" to "t-qm1", "qm2" to "t-qm2")).also { it.nos = nos; it.start() }
    }

    /** A caller's transaction: the codes it was answered with. */
    class Call : RequestContext() {
        val codes = CopyOnWriteArrayList<Int>()
        /**
         * Records each result code the transaction finishes with, for tests to poll.
         */
        override fun onFinish() { codes.add(resultCode) }
    }

    private lateinit var service: QChatService
    private lateinit var messages: QChatMessageService
    private lateinit var observers: QChatServiceObserver
    /**
     * Seeded 9,000 bytes; every file attachment in a test carries these same bytes.
     */
    private val bytes = Random(3).nextBytes(9_000)

    @Before
    fun start() {
        DartSide()
        SdkConfig.getOptions().serverConfig.qchatLink = server.linkAddress()
        // the link keeps the address of the last server it reached (another test class's): forget it
        com.netease.nimlib.qchat.link.QChatErrorHandler.getInstance().handleError()
        // Uploads look up their address from the class's NosServer.
        SdkConfig.getOptions().serverConfig.nosLbs = nos.lbsUrl()
        service = NIMClient.getService(QChatService::class.java)
        messages = NIMClient.getService(QChatMessageService::class.java)
        observers = NIMClient.getService(QChatServiceObserver::class.java)
    }

    @After
    fun end() {
        val out = QChatTest.Answer<Void>()
        // Logs out and waits, so the next test's login starts from a logged-out client.
        service.logout().setCallback(out)
        await { out.codes.isNotEmpty() }
    }

    private fun await(timeoutMs: Long = 30000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Runs main-looper tasks due in the next 20 ms of Robolectric time; the real sleep
            // that follows gives background threads time too.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun login() {
        val answer = QChatTest.Answer<QChatLoginResult>()
        service.login(QChatLoginParam("qm1", "t-qm1")).setCallback(answer)
        await { answer.codes.isNotEmpty() }
        // Exactly one answer, and it is 200.
        assertEquals(listOf(200), answer.codes)
    }

    private fun file() = FileAttachment().apply {
        // The nanoTime name gives each attachment its own source file.
        path = File(SdkConfig.getContext().cacheDir, "send-${System.nanoTime()}.bin").also { it.writeBytes(bytes) }.path
    }

    private fun fileParam(attachment: FileAttachment) = QChatSendMessageParam(5, 6, MsgTypeEnum.file).apply { setAttachment(attachment) }

    /** Sends through the message service; the codes its caller is answered with. */
    private fun send(param: QChatSendMessageParam): List<Int> {
        val answer = QChatTest.Answer<Void>()
        messages.sendMessage(param).setCallback(answer)
        // Blocks until the callback is answered at least once, then returns every code seen so
        // far.
        await { answer.codes.isNotEmpty() }
        return answer.codes
    }

    /** Another account's client on the QChat server: what reaches it. */
    private fun otherClient(): List<String> {
        val other = server.other("qm2", "t-qm2", "dev-${System.nanoTime()}")
        // The returned list keeps growing as lines reach that client; the wait is for a line
        // starting "2/200" before any message is sent.
        await { other.any { it.startsWith("2/200") } }
        return other
    }

    @Test
    fun sendsATextMessageToAnotherClient() {
        login()
        val other = otherClient()
        assertEquals(listOf(200), send(QChatSendMessageParam(5, 6, MsgTypeEnum.text).apply { setContent("hello qm2") }))
        // The delivered line starts with "11/" and carries the sender as 3=qm1 and the text as
        // 9=hello qm2.
        await { other.any { it.startsWith("11/") && "3=qm1" in it && "9=hello qm2" in it } }
    }

    @Test
    fun sendsAMessageAfterUploadingItsFile() {
        login()
        val other = otherClient()
        val progress = CopyOnWriteArrayList<AttachmentProgress>()
        val progressObserver = Observer<AttachmentProgress> { progress.add(it) }
        // Registered with true for this send only and removed with false below, so later tests
        // don't add to this list.
        observers.observeAttachmentProgress(progressObserver, true)
        val attachment = file()
        assertEquals(listOf(200), send(fileParam(attachment)))
        observers.observeAttachmentProgress(progressObserver, false)
        // the file went up under the object the server named, and the message carries its URL
        val obj = attachment.url!!.substringAfter("/nos/qchat/")
        assertArrayEquals(bytes, nos.`object`("qchat", obj))
        // the file sent is the copy under its MD5's name, with the original's extension
        assertEquals(attachment.md5 + ".bin", File(attachment.path).name)
        await { other.any { it.startsWith("11/") && obj in it } }
        // Progress ends at the full 9,000 bytes.
        await { progress.any { it.transferred == bytes.size.toLong() } }
    }

    @Test
    fun refusedUploadFailsTheMessageWithoutSendingIt() {
        login()
        val changed = CopyOnWriteArrayList<QChatMessage>()
        val statusObserver = Observer<QChatMessage> { changed.add(it) }
        observers.observeMessageStatusChange(statusObserver, true)
        // Count of send lines ("10 ") taken before the attempt; an equal count afterwards shows
        // the message never went out.
        val sends = server.received.count { it.startsWith("10 ") }
        nos.refuse = true
        try {
            assertEquals(listOf(7), send(fileParam(file())))
        } finally {
            // Reset in finally, so a failed assertion doesn't leave nos refusing uploads for later
            // tests.
            nos.refuse = false
        }
        await { changed.isNotEmpty() }
        observers.observeMessageStatusChange(statusObserver, false)
        // The first status change marks both the message and its attachment as failed.
        assertEquals(MsgStatusEnum.fail, changed[0].status)
        assertEquals(AttachStatusEnum.fail, changed[0].attachStatus)
        assertEquals(sends, server.received.count { it.startsWith("10 ") })
    }

    @Test
    fun receivedImagePreloadsItsThumbnailAndDownloads() {
        login()
        val sent = file()
        // Uploads the bytes once, so the pushed image below points at a real object.
        assertEquals(listOf(200), send(fileParam(sent)))
        val url = sent.url
        val received = CopyOnWriteArrayList<QChatMessage>()
        val observer = Observer<List<QChatMessage>> { received.addAll(it) }
        observers.observeReceiveMessage(observer, true)
        // The attachment JSON names the uploaded URL with a jpg extension and size 9,000.
        val attach = "{\"url\":\"$url\",\"ext\":\"jpg\",\"size\":${bytes.size}}"
        server.pushMessage("qm1", PushPacket().put(1, 5L).put(2, 6L).put(3, "qm2").put(7, 1000L).put(8, MsgTypeEnum.image.value).put(10, attach).put(13, "img-${System.nanoTime()}"))
        await { received.isNotEmpty() }
        observers.observeReceiveMessage(observer, false)
        val image = received[0]
        val attachment = image.attachment as ImageAttachment
        // the thumbnail is preloaded before the observers hear of it
        await { image.attachStatus == AttachStatusEnum.transferred }
        assertArrayEquals(bytes, File(attachment.thumbPathForSave).readBytes())
        // the full file on asking; a message without a URL can't be downloaded
        val download = Call()
        QChatAttachmentHelper.downloadAttachment(image, false, download)
        await { download.codes.isNotEmpty() }
        assertEquals(listOf(200), download.codes)
        assertArrayEquals(bytes, File(attachment.pathForSave).readBytes())
        // asking again for a file already on disk answers at once
        val again = Call()
        // The file is already on disk, so the helper returns null and the caller gets 200 at once.
        assertEquals(null, QChatAttachmentHelper.downloadAttachment(image, false, again))
        assertEquals(listOf(200), again.codes)
        val none = Call()
        // Built from a send parameter that was never uploaded, so the message has no URL; the
        // caller gets 414.
        assertEquals(null, QChatAttachmentHelper.downloadAttachment(fileParam(file()).toQChatMessage(), false, none))
        assertEquals(listOf(414), none.codes)
    }
}
