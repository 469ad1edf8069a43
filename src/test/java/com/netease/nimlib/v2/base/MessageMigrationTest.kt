/*
 * Exports stored messages to a file and imports them back through V2NIMUtilityService, then checks
 * which messages qualify and how refusals are coded. Each test logs in its own account, saves
 * messages through MsgDBHelper and has the server push more. The second test then blocks the
 * "MsgMigration" handler to show that only one migration task is accepted at a time, and that a
 * cancel takes effect when the held task runs. Teardown logs out and waits for the logout status.
 */
package com.netease.nimlib.v2.base

import android.os.Looper
import app.ns.DartSide
import com.netease.nimlib.SdkConfig
import com.netease.nimlib.biz.Server.Companion.packet
import com.netease.nimlib.concurrent.handler.HandlerManager
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.v2.V2NIMErrorCode
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus
import com.netease.nimlib.sdk.v2.utility.V2NIMUtilityService
import com.netease.nimlib.sdk.v2.utility.option.V2NIMExportMessageOption
import com.netease.nimlib.sdk.v2.utility.option.V2NIMImportMessageOption
import com.netease.nimlib.session.IMMessageImpl
import com.netease.nimlib.session.MsgDBHelper
import com.netease.nimlib.v2.login.LoginServiceImpl
import imserver.ImServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Stored messages exported to a file and imported back through the SDK's utility service. */
@RunWith(RobolectricTestRunner::class)
class MessageMigrationTest {
    companion object {
        val server = ImServer(mapOf("mig-ann" to "t", "mig-cat" to "t")).also { it.start() }
    }

    /**
     * A getter, so every use fetches the login singleton again.
     */
    private val login get() = LoginServiceImpl.getInstance()
    private lateinit var service: V2NIMUtilityService
    /**
     * Every file lives under the app's cache directory in "migration".
     */
    private val dir get() = File(RuntimeEnvironment.getApplication().cacheDir, "migration")

    /**
     * The utility service is fetched only after the login callback has run.
     */
    private fun start(account: String) {
        DartSide()
        SdkConfig.getOptions().serverConfig.lbs = server.lbsUrl()
        var ok = false
        login.login(account, "t", null, { ok = true }, null)
        await { ok }
        service = NIMClient.getService(V2NIMUtilityService::class.java)
    }

    @After
    fun end() {
        var out = false
        login.logout({ out = true }, null)
        await { out && login.loginStatus == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT }
    }

    private fun await(timeoutMs: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * Every message belongs to session "mig-bob". The uuid, sender, type, status and time vary,
     * and the content is derived from the uuid.
     */
    private fun message(uuid: String, from: String, type: MsgTypeEnum, status: MsgStatusEnum, time: Long) = IMMessageImpl().apply {
        setUuid(uuid)
        sessionId = "mig-bob"
        fromAccount = from
        msgType = type
        this.status = status
        content = "hello $uuid"
        this.time = time
    }

    @Test
    fun exportWritesTheExportableMessagesAndImportBringsThemIntoACleanStore() {
        start("mig-ann")
        // Four stored messages: a received text, a sent image, a notification and a failed text.
        // Only the first two are expected in the export.
        MsgDBHelper.saveMessages(listOf(
            message("u-mig-1", "mig-bob", MsgTypeEnum.text, MsgStatusEnum.success, 1000),
            message("u-mig-2", "mig-ann", MsgTypeEnum.image, MsgStatusEnum.success, 2000),
            message("u-mig-3", "mig-ann", MsgTypeEnum.notification, MsgStatusEnum.success, 3000),
            message("u-mig-4", "mig-ann", MsgTypeEnum.text, MsgStatusEnum.fail, 4000),
        ))
        // Two pushed messages with times 5001 and 5002 and uuids u-push-1 and u-push-2.
        for (n in 1..2) {
            server.push("mig-ann", 21, 3, packet(0 to 0, 1 to 5, 2 to "mig-st", 3 to "mig-bob", 7 to 5000 + n, 9 to "pushed $n", 11 to "u-push-$n", 12 to n))
        }
        // Waits for the second pushed message to be stored before exporting.
        await { MsgDBHelper.queryMessageByUuid("u-push-2") != null }
        val file = File(dir, "export/history.txt")
        var path: String? = null
        val progress = CopyOnWriteArrayList<Int>()
        // The failure callback throws, so a refused export surfaces as an error. Each progress
        // value is recorded.
        service.exportMessagesToPath(V2NIMExportMessageOption(file.path), { path = it }, { throw AssertionError(it.desc) }, { progress.add(it) })
        await { path != null }
        assertEquals(file.absolutePath, path)
        val lines = file.readLines()
        // The first line is a header whose count equals the number of message lines after it.
        assertEquals(lines.size - 1, JSONObject(lines[0]).getInt("count"))
        val uuids = lines.drop(1).map { JSONObject(it).getString("uuid") }
        assertTrue(uuids.containsAll(listOf("u-mig-1", "u-mig-2", "u-push-1", "u-push-2")))
        // The notification and the failed message are left out of the export.
        assertFalse("u-mig-3" in uuids || "u-mig-4" in uuids)
        // The last progress value reported is 100.
        assertEquals(100, progress.last())

        // The same messages under client ids this store does not hold yet.
        val renamed = File(dir, "import.txt").apply { writeText(file.readText().replace("\"uuid\":\"u-mig-", "\"uuid\":\"u-imp-")) }
        var done = false
        service.importMessagesFromPath(V2NIMImportMessageOption(renamed.path), { done = true }, { throw AssertionError(it.desc) }, null)
        await { done }
        val received = MsgDBHelper.queryMessageByUuid("u-imp-1")
        // The received message comes back with its session, sender, content and time unchanged.
        assertEquals(listOf("mig-bob", "mig-bob", "hello u-mig-1", 1000L), listOf(received.sessionId, received.fromAccount, received.content, received.time))
        val sent = MsgDBHelper.queryMessageByUuid("u-imp-2")
        // The sent image keeps its own account as sender and its image type.
        assertEquals(listOf("mig-bob", "mig-ann", MsgTypeEnum.image), listOf(sent.sessionId, sent.fromAccount, sent.msgType))
    }

    @Test
    fun missingOrBadFilesBusyServiceAndCancelAreRefused() {
        start("mig-cat")
        MsgDBHelper.saveMessages(listOf(message("u-mig-c", "mig-bob", MsgTypeEnum.text, MsgStatusEnum.success, 5000)))
        val codes = CopyOnWriteArrayList<Int>()
        // A missing file is refused with RESOURCE_NOT_EXIST, the first code.
        service.importMessagesFromPath(V2NIMImportMessageOption(File(dir, "none.txt").path), null, { codes.add(it.code) }, null)
        await { codes.size == 1 }
        // A header with count 0 and no messages is refused with INVALID_PARAMETER.
        val bad = File(dir, "bad.txt").apply { parentFile!!.mkdirs(); writeText("{\"version\":1,\"count\":0}\n") }
        service.importMessagesFromPath(V2NIMImportMessageOption(bad.path), null, { codes.add(it.code) }, null)
        await { codes.size == 2 }

        // Hold the migration thread so the export waits behind it; a second task is refused,
        // also after a cancel, which ends the export when it runs and leaves no file.
        val hold = CountDownLatch(1)
        // The handler runs tasks in order, so the export queues behind this task until the latch
        // opens.
        HandlerManager.getInstance().getHandler("MsgMigration").post { hold.await() }
        // The export is accepted and waits, so the import after it is refused at once with MISUSE,
        // the third code.
        service.exportMessagesToPath(V2NIMExportMessageOption(File(dir, "cancelled.txt").path), null, { codes.add(it.code) }, null)
        service.importMessagesFromPath(V2NIMImportMessageOption(bad.path), null, { codes.add(it.code) }, null)
        await { codes.size == 3 }
        // The cancel does not free the slot: the held export still counts, so the second export is
        // refused with MISUSE, the fourth code.
        service.cancelMigrateMessages()
        service.exportMessagesToPath(V2NIMExportMessageOption(File(dir, "second.txt").path), null, { codes.add(it.code) }, null)
        await { codes.size == 4 }
        // Once released, the cancelled export runs and ends with CANCELLED, the fifth code, and
        // leaves no file.
        hold.countDown()
        await { codes.size == 5 }
        assertEquals(listOf(V2NIMErrorCode.V2NIM_ERROR_CODE_RESOURCE_NOT_EXIST, V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER,
            V2NIMErrorCode.V2NIM_ERROR_CODE_MISUSE, V2NIMErrorCode.V2NIM_ERROR_CODE_MISUSE, V2NIMErrorCode.V2NIM_ERROR_CODE_CANCELLED).map { it.code }, codes)
        assertFalse(File(dir, "cancelled.txt").exists())
    }
}
