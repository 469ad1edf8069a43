/*
 * Enters a room by building a ChatroomInstance directly, with a login-state listener that does
 * nothing and a ChatroomLoginInfo carrying both callbacks, so the public client is bypassed. The
 * ChatroomServer is started once for the class and accepts only account ann with token "t-ann".
 * enter waits up to 30 s for either callback to add to results, then returns the instance so a
 * test can call exit on it. results holds either a V2NIMChatroomEnterResult or the failure
 * callback's integer code.
 */
package com.netease.nimlib.v2.chatroom

import android.os.Looper
import app.ns.DartSide
import com.netease.nimlib.SdkConfig
import com.netease.nimlib.sdk.v2.chatroom.params.V2NIMChatroomEnterParams
import com.netease.nimlib.sdk.v2.chatroom.result.V2NIMChatroomEnterResult
import com.netease.nimlib.v2.chatroom.lbs.ChatroomLoginInfo
import com.netease.nimlib.v2.login.V2LoginStateMachine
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

/** Entering and leaving a chat room on its own link, from the SDK's start, against the loopback stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatroomEnterTest {
    companion object {
        /**
         * Started once when the class loads. Only "ann" has a token, so any other token is
         * refused.
         */
        val server = ChatroomServer().also { it.start(); it.tokens["ann"] = "t-ann" }
    }

    private val results = CopyOnWriteArrayList<Any>()

    @Before
    fun start() {
        DartSide()
        SdkConfig.getOptions().serverConfig.chatroomLbs = listOf(server.lbsUrl())
    }

    /**
     * Returns nothing on timeout; callers assert afterwards.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun enter(id: Int, roomId: String, token: String): ChatroomInstance {
        val chatroom = ChatroomInstance(SdkConfig.getContext(), id, object : V2LoginStateMachine.LoginStateListener<ChatroomLoginInfo> {
            override fun onLogin(extra: Any?) {}
            override fun onLogout(extra: Any?) {}
            override fun onLoginInfoChanged(old: ChatroomLoginInfo?, new: ChatroomLoginInfo?, machine: V2LoginStateMachine<ChatroomLoginInfo>?, extra: Any?) {}
        })
        val params = V2NIMChatroomEnterParams().apply { accountId = "ann"; this.token = token }
        // Success adds the enter result and failure adds the error code, both into the same list.
        chatroom.enter(ChatroomLoginInfo(roomId, "enter-test", params, { r: V2NIMChatroomEnterResult -> results.add(r) }, { e -> results.add(e.code) }))
        waitFor { results.isNotEmpty() }
        return chatroom
    }

    @Test
    fun enterGivesTheRoomAndLeaveReachesTheServer() {
        val chatroom = enter(301, "301", "t-ann")
        // The cast fails if the enter was refused; the list and the server log then explain why.
        val result = results.single() as? V2NIMChatroomEnterResult ?: throw AssertionError(results.toString() + " " + server.received)
        assertEquals("301", result.chatroom.roomId)
        assertEquals("ann", result.selfMember.accountId)
        chatroom.exit()
        // This waitFor does not report a timeout, so the check is repeated as an assertion.
        waitFor { server.received.contains("36/3 ann") }
        assertTrue(server.received.toString(), server.received.contains("36/3 ann"))
    }

    @Test
    fun refusedEnterGivesTheServersCode() {
        // With a token other than "t-ann" the enter fails.
        enter(302, "302", "wrong")
        // The failure callback must be the only one to fire, giving the integer code 302.
        assertEquals(listOf<Any>(302), results)
    }
}
