package com.netease.nimlib.v2.chatroom

import android.os.Looper
import app.ns.DartSide
import com.netease.nimlib.SdkConfig
import com.netease.nimlib.sdk.v2.V2NIMError
import com.netease.nimlib.sdk.v2.V2NIMErrorCode
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatRoomStatisticsListener
import com.netease.nimlib.sdk.v2.chatroom.params.V2NIMChatroomEnterParams
import com.netease.nimlib.sdk.v2.statistics.model.V2NIMLinkAddress
import com.netease.nimlib.v2.chatroom.lbs.ChatroomLoginInfo
import com.netease.nimlib.v2.chatroom.lbs.RoomLinkLbs
import com.netease.nimlib.v2.chatroom.notification.ChatroomNotificationCenter
import imserver.ChatroomServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The V2 room address lookup (POST) of a chat room's login, from the SDK's start, against the loopback stand-in. */
@RunWith(RobolectricTestRunner::class)
class RoomLinkLbsTest {
    companion object {
        /**
         * ChatroomClientTest reads this same server through the companion, so both test classes
         * share it.
         */
        val server = ChatroomServer().also { it.start() }
    }

    private val codes = CopyOnWriteArrayList<Int>()
    private val records = CopyOnWriteArrayList<String>()

    @Before
    fun start() {
        DartSide()
        SdkConfig.getOptions().serverConfig.chatroomLbs = listOf(server.lbsUrl())
        SdkConfig.getOptions().serverConfig.chatroomDefaultLinks = listOf("127.0.0.1:1")
        // Reset in every test because the failure and timeout tests change the shared server.
        server.lbsUp = true
        server.lbsDelayMs = 0
    }

    /**
     * By default it stops once both a code and a record have arrived; callers can pass their own
     * stop condition.
     */
    private fun lookup(roomId: String, session: Int, until: () -> Boolean = { codes.isNotEmpty() && records.isNotEmpty() }): RoomLinkLbs {
        ChatroomNotificationCenter.addStatisticsListener(session, object : V2NIMChatRoomStatisticsListener {
            // A record is the request's JSON, or "error <code>" when it carries no JSON.
            override fun onChatroomLbsSingleRequestRecord(json: String?, error: V2NIMError?) { records.add(json ?: "error ${error?.code}") }
            override fun onChatroomConnectRecord(linkAddress: V2NIMLinkAddress?, error: V2NIMError?) {}
        })
        val info = ChatroomLoginInfo(roomId, null, V2NIMChatroomEnterParams().apply { accountId = "ann"; token = "t-ann" }, null, null)
        // The session number matches the statistics listener registered above, so that listener
        // receives this lookup's records.
        val lbs = RoomLinkLbs(info, session)
        lbs.requestRoomToken({ codes.add(it) }, info)
        val end = System.currentTimeMillis() + 20000
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        return lbs
    }

    @Test
    fun lookupPostsAndGivesTheServersLink() {
        val lbs = lookup("201", 201)
        // Exactly one callback with code 200.
        assertEquals(listOf(200), codes)
        val last = server.lookups.last()
        // The server logs each lookup as text. The last one must be a POST that names room 201 and
        // account ann.
        assertTrue(last, last.startsWith("POST ") && last.contains("rid=201") && last.contains("id=ann"))
        // After a successful lookup, the first link picked is the one the server handed out.
        assertEquals(server.linkAddress(), lbs.pickLinkAddress(true).getAddress())
        assertTrue(records.single().contains(server.linkAddress()))
    }

    @Test
    fun failedLookupLeavesTheDefaultLinks() {
        server.lbsUp = false
        val lbs = lookup("202", 202)
        // When the lookup service is down, the callback gets the DISCONNECTED code.
        assertEquals(listOf(V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.code), codes)
        assertTrue(records.isNotEmpty() && records.all { it.startsWith("error ") })
        assertTrue(lbs.fetchLinksFromDefault())
        assertEquals("127.0.0.1:1", lbs.popLinkAddress().getAddress())
    }

    @Test
    fun lookupOutlastingTheWaitAnswersTimeout() {
        // The server answers 3 s after the SDK's request timeout, so the client gives up first.
        server.lbsDelayMs = SdkConfig.getTimeoutConfig().requestTimeoutMs + 3000L
        // Stops as soon as a code arrives, without waiting for a record.
        lookup("203", 203) { codes.isNotEmpty() }
        assertEquals(listOf(V2NIMErrorCode.V2NIM_ERROR_CODE_TIMEOUT.code), codes)
    }
}
