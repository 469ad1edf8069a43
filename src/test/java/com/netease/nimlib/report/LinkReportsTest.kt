/*
 * Checks what the SDK records in the APM event store for link work. This covers the LBS address
 * lookup record, the dual-stack connect event for a real login and for hand-built outcomes, and
 * the ReportThrottle windows. One ImServer serves both LBS and the link; setup points the SDK's
 * LBS at it and marks it up. Teardown restores LBS, clears any record filter and logs out. Records
 * stay in the store across tests, so each check takes the last record or compares counts taken
 * before an action.
 */
package com.netease.nimlib.report

import android.os.Looper
import app.ns.DartSide
import com.netease.nimlib.SdkConfig
import com.netease.nimlib.apm.event.ApmEventManager
import com.netease.nimlib.push.net.NetworkConfig
import com.netease.nimlib.push.net.lbs.LbsManager
import com.netease.nimlib.push.net.lbs.LinkAddress
import com.netease.nimlib.report.filter.EventFilter
import com.netease.nimlib.report.filter.RecordFilter
import com.netease.nimlib.report.model.DualStackEventModel
import com.netease.nimlib.report.model.ReportCategory
import com.netease.nimlib.report.model.ReportRecord
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus
import com.netease.nimlib.v2.login.LoginServiceImpl
import imserver.ImServer
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.time.Duration

/** The link's reports: the address lookups, the dual-stack connect events, the throttle. */
@RunWith(RobolectricTestRunner::class)
class LinkReportsTest {
    companion object {
        val server = ImServer(mapOf("rpa" to "t-rpa")).also { it.start() }
    }

    /**
     * The helpers below re-read the manager's event lists on every call, so a count taken before
     * an action can be compared with the list after it.
     */
    private val apm = ApmEventManager.getInstance()
    private fun lbsRecords() = apm.getEvents(LbsRecordManager.RECORD_EVENT_KEY)
    private fun dualStack() = apm.getEvents(DualStackEventModel.EVENT_KEY)

    @Before
    fun start() {
        DartSide()
        SdkConfig.getOptions().serverConfig.lbs = server.lbsUrl()
        // lbsUp decides whether the server's LBS answers; the failure test turns it off.
        server.lbsUp = true
    }

    @After
    fun end() {
        server.lbsUp = true
        // Removes the filter that failedLookupIsRecordedFirstUnlessFiltered installs, which drops
        // failed lookups and would hide records from later tests.
        EventFilter.getInstance().setFilter(LbsRecordManager.RECORD_EVENT_KEY, null)
        val service = LoginServiceImpl.getInstance()
        service.logout(null, null)
        // Waits up to 20 s for the V2 login service to report logout.
        await(20000) { service.loginStatus == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT }
    }

    private fun await(timeoutMs: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    @Test
    fun lookupAndLoginAreRecorded() {
        // The record is read right after this call with no await, so the test relies on the lookup
        // and its record being done when requestAddress returns.
        LbsManager.getInstance().requestAddress()
        val lookup = lbsRecords().last()
        assertEquals(true, lookup.extra["succeed"])
        // A successful lookup is recorded with priority 0; the failed lookup in the next test gets
        // priority 1.
        assertEquals(0L, lookup.priority)
        // "details" holds a JSON array as a string, and its first entry carries the answer code.
        assertEquals(200, JSONArray(lookup.extra["details"] as String).getJSONObject(0).getInt("code"))
        assertTrue(lookup.extra.containsKey("net_connect"))

        // Earlier tests may have left dual-stack events, so the test waits for the count to grow
        // past this snapshot.
        val before = dualStack().size
        LoginServiceImpl.getInstance().login("rpa", "t-rpa", null, null, null)
        await { "rpa" in server.loggedIn() }
        await { dualStack().size > before }
        val link = dualStack().last().extra
        assertEquals(true, link["success"])
        assertEquals(server.linkAddress().substringBeforeLast(':'), link["host"])
        assertEquals(1, link["biz_type"])
        val ext = JSONArray(link["extension"] as String).getJSONObject(0)
        assertEquals(200, ext.getInt("code"))
        assertEquals(DualStackEventManager.LinkState.kLinkStateConnected.value, ext.getInt("state"))
    }

    @Test
    fun failedLookupIsRecordedFirstUnlessFiltered() {
        // With LBS down, requestAddress returns false and still adds exactly one record.
        server.lbsUp = false
        val before = lbsRecords().size
        assertFalse(LbsManager.getInstance().requestAddress())
        val failed = lbsRecords().last()
        assertEquals(before + 1, lbsRecords().size)
        assertEquals(false, failed.extra["succeed"])
        assertEquals(1L, failed.priority)
        assertEquals(503, JSONArray(failed.extra["details"] as String).getJSONObject(0).getInt("code"))

        // This filter keeps only parameter maps whose succeed value is true. LBS is still down, so
        // the next lookup fails, is dropped, and the count stays at before + 1.
        EventFilter.getInstance().setFilter(LbsRecordManager.RECORD_EVENT_KEY, object : RecordFilter {
            override fun accept(paramsMap: Map<String, Any>) = paramsMap["succeed"] == true
            override fun accept(reportEntry: ReportRecord) = accept(reportEntry.params)
        })
        LbsManager.getInstance().requestAddress()
        assertEquals(before + 1, lbsRecords().size)
    }

    private fun connect(vararg outcomes: (LinkAddress) -> Unit): Map<String, Any>? {
        val address = LinkAddress("127.0.0.1:1")
        val manager = DualStackEventManager.getInstance()
        address.eventModel = manager.buildEventModel(listOf("127.0.0.1"), "ipv4", "ipv4", NetworkConfig.ConnectionScope.ROOM, LinkAddress.LinkProtocol.TLS)
        outcomes.forEach { it(address) }
        val before = dualStack().size
        manager.commit(address)
        return if (dualStack().size > before) dualStack().last().extra else null
    }

    @Test
    fun dualStackOutcomes() {
        val manager = DualStackEventManager.getInstance()
        // A timeout gives biz_type 2 (the login above gave 1), link_type 3, and an extension entry
        // with code 408 and the timeout state.
        val timedOut = connect({ manager.onLinkFailed(it, SocketTimeoutException()) })!!
        assertEquals(false, timedOut["success"])
        assertEquals(2, timedOut["biz_type"])
        assertEquals(3, timedOut["link_type"])
        val ext = JSONArray(timedOut["extension"] as String).getJSONObject(0)
        assertEquals(408, ext.getInt("code"))
        assertEquals(DualStackEventManager.LinkState.kLinkStateTimeout.value, ext.getInt("state"))

        // A refused connection is recorded with code 415 instead of 408.
        val refused = JSONArray(connect({ manager.onLinkFailed(it, ConnectException()) })!!["extension"] as String).getJSONObject(0)
        assertEquals(415, refused.getInt("code"))

        // A failure followed by a success in one model records success with family ipv4, and the
        // extension holds two entries, one per attempt.
        val retried = connect({ manager.onLinkFailed(it, ConnectException()) }, { manager.onLinkSucceeded(it) })!!
        assertEquals(true, retried["success"])
        assertEquals("ipv4", retried["success_family"])
        assertEquals(2, JSONArray(retried["extension"] as String).length())

        // A cancel followed by a manual close makes commit record nothing, so connect returns
        // null.
        assertEquals(null, connect({ manager.onLinkCanceled(it) }, { manager.onCloseManually(it) }))
    }

    @Test
    fun throttleWindows() {
        // The throttle's state outlives each call, so a fresh key per run keeps earlier calls from
        // counting.
        val key = "k" + System.nanoTime()
        // allowOnce allows a given key only the first time, while the empty key is allowed every
        // time.
        assertTrue(ReportThrottle.allowOnce(key))
        assertFalse(ReportThrottle.allowOnce(key))
        assertTrue(ReportThrottle.allowOnce(""))
        assertTrue(ReportThrottle.allowOnce(""))

        // The first call is allowed for both categories on the same key, and so is the first
        // allowThrottled. The empty key is never throttled.
        assertTrue(ReportThrottle.allowWithinThreeMinutes(key, ReportCategory.kWrite))
        assertTrue(ReportThrottle.allowWithinThreeMinutes(key, ReportCategory.kMove))
        assertTrue(ReportThrottle.allowThrottled(key, ReportCategory.kWrite))
        assertTrue(ReportThrottle.allowThrottled("", ReportCategory.kWrite))
        assertTrue(ReportThrottle.allowThrottled("", ReportCategory.kWrite))
        // The windows are measured on the clock Robolectric advances. At 100 s the three-minute
        // window still refuses; at 180 s it allows again. allowThrottled still refuses at 180 s
        // and allows at 660 s, so its window is longer than 180 s and at most 660 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100))
        assertFalse(ReportThrottle.allowWithinThreeMinutes(key, ReportCategory.kWrite))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80))
        assertTrue(ReportThrottle.allowWithinThreeMinutes(key, ReportCategory.kWrite))
        assertFalse(ReportThrottle.allowThrottled(key, ReportCategory.kWrite))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(8))
        assertTrue(ReportThrottle.allowThrottled(key, ReportCategory.kWrite))
    }
}
