/*
 * Drives a V2NIMChatroomClient end to end against a ChatroomServer running in the same process.
 * Each test enters a room through enter, then makes the server push members or queue changes,
 * kick, drop the link, or take a sent message, and checks what the listeners wrote into heard and
 * what the server logged in server.received. start runs before every test: it reinitialises the
 * SDK through DartSide, points the chat-room lookup at the shared server, and creates a new client
 * with a listener that writes one string per event. stop destroys that client by its instance id.
 * waitFor pumps the Robolectric main looper while the test thread polls, so callbacks posted to
 * the main thread can run.
 */
package com.netease.nimlib.v2.chatroom

import android.os.Looper
import app.ns.DartSide
import com.netease.nimlib.SdkConfig
import com.netease.nimlib.apm.event.ApmEventManager
import com.netease.nimlib.net.upload.UploadContextFactory
import com.netease.nimlib.sdk.v2.V2NIMError
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomClient
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomClientListener
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomListener
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomMessageCreator
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomQueueListener
import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomMemberRole
import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomStatus
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomInfo
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomKickedInfo
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMember
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMessage
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomQueueElement
import com.netease.nimlib.sdk.v2.chatroom.params.V2NIMChatroomEnterParams
import com.netease.nimlib.sdk.v2.chatroom.result.V2NIMChatroomEnterResult
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageSendingState
import imserver.ChatroomServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The V2 chat-room client from the SDK's start (as the Flutter plugin uses it) against the loopback stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatroomClientTest {
    companion object {
        // The lookup's links are kept per app key for the whole run, so the chat-room tests under
        // the SDK's app key share one stand-in.
        val server: ChatroomServer get() = RoomLinkLbsTest.server
    }

    /**
     * Written by listener callbacks and read by the polling test thread, so it is a copy-on-write
     * list. Entries are short texts such as "status V2NIM_CHATROOM_STATUS_ENTERED" or "kicked
     * <reason> <extension>", and the tests match these exact strings.
     */
    private val heard = CopyOnWriteArrayList<String>()
    private lateinit var client: V2NIMChatroomClient

    @Before
    fun start() {
        DartSide()
        // Set again in every test so the new client resolves its link through the shared server's
        // lookup URL.
        SdkConfig.getOptions().serverConfig.chatroomLbs = listOf(server.lbsUrl())
        // A fresh instance per test; stop destroys it by instanceId, so listeners never carry over
        // between tests.
        client = V2NIMChatroomClient.newInstance()
        client.addChatroomClientListener(object : V2NIMChatroomClientListener {
            override fun onChatroomStatus(status: V2NIMChatroomStatus, error: V2NIMError?) { heard.add("status $status") }
            override fun onChatroomEntered() { heard.add("entered") }
            // With no error this records "exited null".
            override fun onChatroomExited(error: V2NIMError?) { heard.add("exited ${error?.code}") }
            override fun onChatroomKicked(kickedInfo: V2NIMChatroomKickedInfo) { heard.add("kicked ${kickedInfo.kickedReason} ${kickedInfo.serverExtension}") }
        })
    }

    @After
    fun stop() = V2NIMChatroomClient.destroyInstance(client.instanceId)

    /**
     * Polls for up to 30 s. Each round, idleFor advances the paused main looper by 20 ms and runs
     * the tasks that are due, and the sleep lets network threads progress. The predicate is
     * evaluated once more at the end so the caller can assert on the result.
     */
    private fun waitFor(what: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 30000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        return what()
    }

    private fun enter(roomId: String, account: String): Any {
        // Registers the token on the server so that entering with "t-<account>" is accepted, for
        // example "t-bo" for bo.
        server.tokens[account] = "t-$account"
        val results = CopyOnWriteArrayList<Any>()
        val params = V2NIMChatroomEnterParams().apply { accountId = account; token = "t-$account" }
        // Success adds the enter result and failure adds the integer error code, so the list tells
        // the two outcomes apart.
        client.enter(roomId, params, { r: V2NIMChatroomEnterResult -> results.add(r) }, { e -> results.add(e.code) })
        // The server's log is the failure message, which shows how far the enter got.
        assertTrue(server.received.toString(), waitFor { results.isNotEmpty() })
        // single() also fails if both callbacks fired or one fired twice.
        return results.single()
    }

    @Test
    fun enterAndLeaveThroughTheClient() {
        // A failed enter returns an Int code; the cast then fails and reports it together with the
        // server log.
        val result = enter("401", "bo").let { it as? V2NIMChatroomEnterResult ?: throw AssertionError("$it ${server.received}") }
        assertEquals("401", result.chatroom.roomId)
        assertEquals("bo", result.selfMember.accountId)
        // the upload part asks the chat-room plugin who the room client is
        assertEquals("bo", UploadContextFactory.resolveAccountForRoom(client.instanceId))
        // The ENTERED status can arrive after the success callback, so it is waited for
        // separately.
        assertTrue(heard.toString(), waitFor { heard.contains("status V2NIM_CHATROOM_STATUS_ENTERED") })
        client.exit()
        // Both sides must finish: the server logs "36/3 bo" and the client reports the EXITED
        // status.
        assertTrue(server.received.toString(), waitFor { server.received.contains("36/3 bo") && heard.contains("status V2NIM_CHATROOM_STATUS_EXITED") })
    }

    @Test
    fun memberAndQueueNoticesReachTheirListeners() {
        // Only member enter and exit are recorded; the other callbacks are left empty.
        client.chatroomService.addChatroomListener(object : V2NIMChatroomListener {
            override fun onReceiveMessages(messages: MutableList<V2NIMChatroomMessage>?) {}
            override fun onSendMessage(message: V2NIMChatroomMessage?) {}
            override fun onMessageRevokedNotification(messageClientId: String?, messageTime: Long) {}
            override fun onChatroomMemberEnter(member: V2NIMChatroomMember) { heard.add("enter ${member.roomId} ${member.accountId}") }
            override fun onChatroomMemberExit(accountId: String?) { heard.add("exit $accountId") }
            override fun onChatroomMemberRoleUpdated(previousRole: V2NIMChatroomMemberRole?, member: V2NIMChatroomMember?) {}
            override fun onChatroomMemberInfoUpdated(member: V2NIMChatroomMember?) {}
            override fun onSelfChatBannedUpdated(chatBanned: Boolean) {}
            override fun onSelfTempChatBannedUpdated(tempChatBanned: Boolean, tempChatBannedDuration: Long) {}
            override fun onChatroomInfoUpdated(chatroom: V2NIMChatroomInfo?) {}
            override fun onChatroomChatBannedUpdated(chatBanned: Boolean) {}
            override fun onChatroomTagsUpdated(tags: MutableList<String>?) {}
        })
        client.chatroomQueueService.addQueueListener(object : V2NIMChatroomQueueListener {
            override fun onChatroomQueueOffered(element: V2NIMChatroomQueueElement) { heard.add("offered ${element.key}=${element.value}") }
            override fun onChatroomQueuePolled(element: V2NIMChatroomQueueElement) { heard.add("polled ${element.key}") }
            override fun onChatroomQueueDropped() { heard.add("dropped") }
            override fun onChatroomQueuePartCleared(elements: MutableList<V2NIMChatroomQueueElement>) { heard.add("cleared ${elements.size}") }
            override fun onChatroomQueueBatchUpdated(elements: MutableList<V2NIMChatroomQueueElement>) { heard.add("updated ${elements.size}") }
            override fun onChatroomQueueBatchOffered(elements: MutableList<V2NIMChatroomQueueElement>) { heard.add("batch ${elements.size}") }
        })
        // Listeners are registered before entering so that no push can be missed.
        enter("402", "cy")
        server.pushMember("cy", "dee", true)
        // Going by the expected list, push kind 1 with one pair yields "offered k1=v1", kind 6
        // with two pairs yields "batch 2", and kind 3 with an empty object yields "dropped".
        server.pushQueue("cy", 1, "{\"k1\":\"v1\"}")
        server.pushQueue("cy", 6, "{\"k2\":\"v2\",\"k3\":\"v3\"}")
        server.pushQueue("cy", 3, "{}")
        server.pushMember("cy", "dee", false)
        val expected = listOf("enter 402 dee", "offered k1=v1", "batch 2", "dropped", "exit dee")
        // containsAll only waits until every notice has arrived; the order is checked on the next
        // line.
        assertTrue(heard.toString(), waitFor { heard.containsAll(expected) })
        // Filtering keeps the arrival order and drops the status lines, so this checks the order
        // across both the room listener and the queue listener.
        assertEquals(expected, heard.filter { it in expected })
    }

    @Test
    fun kickOutReachesTheListenersAndEndsTheSession() {
        enter("403", "di")
        // The assertion below expects kick argument 2 to reach the listener as
        // V2NIM_CHATROOM_KICKED_REASON_BY_MANAGER, with "bye" as the server extension.
        server.kickOut("di", 2, "bye")
        // Done once a kick has been heard and the EXITED status is the latest entry.
        assertTrue(heard.toString(), waitFor { heard.any { it.startsWith("kicked") } && heard.last() == "status V2NIM_CHATROOM_STATUS_EXITED" })
        assertTrue(heard.toString(), heard.contains("kicked V2NIM_CHATROOM_KICKED_REASON_BY_MANAGER bye"))
        // Gives the client time to try entering again. Exactly one "36/2 di" shows the kick ended
        // the session without a re-enter.
        Thread.sleep(500)
        assertEquals(1, server.received.count { it == "36/2 di" })
    }

    @Test
    fun droppedLinkReconnectsAndEntersAgain() {
        enter("404", "ed")
        // Cleared so that the indexes below cover only the reconnect.
        heard.clear()
        server.drop("ed")
        assertTrue(heard.toString() + server.received, waitFor { heard.contains("status V2NIM_CHATROOM_STATUS_ENTERED") })
        // DISCONNECTED must come before the new ENTERED. If it is missing, indexOf returns -1,
        // which falls outside the range.
        assertTrue(heard.toString(), heard.indexOf("status V2NIM_CHATROOM_STATUS_DISCONNECTED") in 0 until heard.indexOf("status V2NIM_CHATROOM_STATUS_ENTERED"))
        // Two enters reach the server: the first and the one made after the drop.
        assertEquals(2, server.received.count { it == "36/2 ed" })
    }

    @Test
    fun sentMessageIsTrackedFromSendToAck() {
        enter("405", "fa")
        // The APM event store is shared by the whole process, so only events recorded after this
        // count are examined.
        val before = ApmEventManager.getInstance().getEvents("msgSend").size
        val message = V2NIMChatroomMessageCreator.createTextMessage("hi")
        val done = CopyOnWriteArrayList<Any>()
        client.chatroomService.sendMessage(message, { done.add(it) }, { done.add(it.code) })
        assertTrue(waitFor { done.isNotEmpty() })
        assertEquals(V2NIMMessageSendingState.V2NIM_MESSAGE_SENDING_STATE_SUCCEEDED, (done.single() as V2NIMChatroomMessage).sendingState)
        // drop(before).single() requires exactly one new msgSend event for this send.
        val event = ApmEventManager.getInstance().getEvents("msgSend").drop(before).single().extra
        assertEquals(200, event["result_code"])
        // The room id is recorded as a Long (405L) even though it was given as the string "405".
        assertEquals(405L, event["room_id"])
        assertEquals("fa", event["from_id"])
        // The times must be in order: start, then send, then stop.
        assertTrue(event.toString(), (event["send_time"] as Long) >= (event["start_time"] as Long))
        assertTrue(event.toString(), (event["stop_time"] as Long) >= (event["send_time"] as Long))
        assertEquals(1, server.messageExtensions.size)
    }
}
