/*
 * Asks RoomLinkManager for a room token and checks the code its callback gets and the link it
 * resolves, against a ChatroomServer started once for the class. Before each test the chatroom LBS
 * address points at that server with one default link, and the server is reset to answer at once.
 * The cases are a served lookup, a lookup that is down and falls back to the default link, and a
 * lookup slower than the request timeout with no defaults, which gives 408.
 */
package com.netease.nimlib.chatroom

import android.os.Looper
import app.ns.DartSide
import com.netease.nimlib.SdkConfig
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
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

/** The v1 room address lookup (GET) from the SDK's start, against the loopback stand-in. */
@RunWith(RobolectricTestRunner::class)
class RoomLinkManagerTest {
    companion object {
        val server = ChatroomServer().also { it.start() }
    }

    /**
     * A thread-safe list, since the callback may run off the test thread; each test gets a new
     * one.
     */
    private val codes = CopyOnWriteArrayList<Int>()

    @Before
    fun start() {
        DartSide()

        SdkConfig.getOptions().serverConfig.chatroomLbs = listOf(server.lbsUrl())
        // The address the fallback test expects once the lookup fails.
        SdkConfig.getOptions().serverConfig.chatroomDefaultLinks = listOf("127.0.0.1:1")
        server.lbsUp = true
        server.lbsDelayMs = 0
    }

    private fun request(roomId: String) {
        // Enables LBS and sets independent mode with account ann, which the first test finds in
        // the lookup as id=ann.
        val data = EnterChatRoomData(roomId).apply { isEnableLbs = true; setIndependentMode(null, "ann", "t-ann", false) }
        RoomLinkManager.getInstance().requestRoomToken(roomId, { codes.add(it) }, data)
        val end = System.currentTimeMillis() + 20000
        // Stops at the first code or after 20 s; a timeout leaves codes empty and the test's
        // assertion reports it.
        while (codes.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    @Test
    fun lookupGivesTheServersLink() {
        request("101")
        assertEquals(listOf(200), codes)
        assertTrue(server.lookups.last(), server.lookups.last().startsWith("GET ") && server.lookups.last().contains("rid=101"))
        assertTrue(server.lookups.last().contains("id=ann"))
        assertEquals(server.linkAddress(), RoomLinkManager.getInstance().getResolvedRoomLink("101").getAddress())
    }

    @Test
    fun failedLookupFallsBackToDefaultLinks() {
        server.lbsUp = false
        request("102")
        assertEquals(listOf(200), codes)
        assertEquals("127.0.0.1:1", RoomLinkManager.getInstance().getResolvedRoomLink("102").getAddress())
    }

    @Test
    fun lookupOutlastingTheWaitAnswers408() {
        // The delay runs 3 s past the request timeout, so the wait expires first; with no default
        // links there is no fallback, and the code is 408.
        server.lbsDelayMs = SdkConfig.getTimeoutConfig().requestTimeoutMs + 3000L
        SdkConfig.getOptions().serverConfig.chatroomDefaultLinks = emptyList()
        request("103")
        assertEquals(listOf(408), codes)
    }
}
