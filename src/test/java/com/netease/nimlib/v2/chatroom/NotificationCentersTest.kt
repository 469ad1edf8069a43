/*
 * Calls ChatroomNotificationCenter and QueueNotificationCenter directly with a client id, without
 * any link. It checks that listeners registered under that id get each notice once, in posting
 * order. Notices for another id, an empty account, null kicked info, an empty batch or a null
 * element must not arrive. Delivery runs on a notification handler, so each test calls drain
 * before asserting. drain posts a latch countdown behind the notices and waits for it to run.
 * AppStartup.setUp with the Robolectric application runs before every test.
 */
package com.netease.nimlib.v2.chatroom

import app.bridge3.AppStartup
import com.netease.nimlib.sdk.v2.V2NIMError
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomClientListener
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomListener
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomQueueListener
import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomMemberRole
import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomStatus
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomInfo
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomKickedInfo
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMember
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMessage
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomQueueElement
import com.netease.nimlib.v2.chatroom.notification.ChatroomNotificationCenter
import com.netease.nimlib.v2.chatroom.notification.QueueNotificationCenter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Chat-room and queue notices reach the listeners of their client id, in order, and only theirs. */
@RunWith(RobolectricTestRunner::class)
class NotificationCentersTest {
    /**
     * JUnit makes a new test object for every test, so this list starts empty each time.
     */
    private val heard = CopyOnWriteArrayList<String>()

    @Before
    fun start() {
        AppStartup.setUp(RuntimeEnvironment.getApplication())
    }

    /** Waits until everything posted before it on the notification handler has run. */
    private fun drain() {
        // The wait is capped at 10 s and its result is ignored. A stuck handler therefore shows up
        // as a failed list comparison rather than a hang.
        val done = CountDownLatch(1)
        ChatroomNotificationCenter.post { done.countDown() }
        done.await(10, TimeUnit.SECONDS)
    }

    @Test
    fun roomAndClientNoticesReachTheirListeners() {
        // Differs from the queue test's id, 1202, so the two tests' registrations stay apart.
        val id = 1201
        ChatroomNotificationCenter.addClientListener(id, object : V2NIMChatroomClientListener {
            override fun onChatroomStatus(status: V2NIMChatroomStatus, error: V2NIMError?) { heard.add("status $status") }
            override fun onChatroomEntered() { heard.add("entered") }
            override fun onChatroomExited(error: V2NIMError?) { heard.add("exited") }
            // Records only "kicked", so the reason carried by the kicked info is not checked.
            override fun onChatroomKicked(kickedInfo: V2NIMChatroomKickedInfo?) { heard.add("kicked") }
        })
        ChatroomNotificationCenter.addChatroomListener(id, object : V2NIMChatroomListener {
            override fun onReceiveMessages(messages: MutableList<V2NIMChatroomMessage>?) { heard.add("receive ${messages?.size}") }
            override fun onSendMessage(message: V2NIMChatroomMessage?) { heard.add("send") }
            override fun onMessageRevokedNotification(messageClientId: String?, messageTime: Long) { heard.add("revoked $messageClientId") }
            override fun onChatroomMemberEnter(member: V2NIMChatroomMember?) { heard.add("enter ${member?.accountId}") }
            override fun onChatroomMemberExit(accountId: String?) { heard.add("exit $accountId") }
            override fun onChatroomMemberRoleUpdated(previousRole: V2NIMChatroomMemberRole?, member: V2NIMChatroomMember?) { heard.add("role") }
            override fun onChatroomMemberInfoUpdated(member: V2NIMChatroomMember?) { heard.add("info") }
            override fun onSelfChatBannedUpdated(chatBanned: Boolean) { heard.add("banned $chatBanned") }
            override fun onSelfTempChatBannedUpdated(tempChatBanned: Boolean, tempChatBannedDuration: Long) { heard.add("temp") }
            override fun onChatroomInfoUpdated(chatroom: V2NIMChatroomInfo?) { heard.add("room info") }
            override fun onChatroomChatBannedUpdated(chatBanned: Boolean) { heard.add("room banned") }
            override fun onChatroomTagsUpdated(tags: MutableList<String>?) { heard.add("tags $tags") }
        })
        // Six notices for this id, in the order the expected list gives them.
        ChatroomNotificationCenter.onChatroomStatus(id, V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_ENTERED, null)
        ChatroomNotificationCenter.onChatroomMemberEnter(id, V2NIMChatroomMember("r1", "bob", V2NIMChatroomMemberRole.V2NIM_CHATROOM_MEMBER_ROLE_NORMAL))
        ChatroomNotificationCenter.onChatroomMemberExit(id, "bob")
        ChatroomNotificationCenter.onSelfChatBannedUpdated(id, true)
        ChatroomNotificationCenter.onChatroomKicked(id, com.netease.nimlib.v2.chatroom.model.ChatroomKickedInfoImpl(com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomKickedReason.V2NIM_CHATROOM_KICKED_REASON_UNKNOWN, null))
        ChatroomNotificationCenter.onChatroomStatus(id, V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_EXITED, null)
        // dropped: another client's id, an empty account, no kicked info
        ChatroomNotificationCenter.onChatroomMemberExit(id + 1, "cat")
        ChatroomNotificationCenter.onChatroomMemberExit(id, "")
        ChatroomNotificationCenter.onChatroomKicked(id, null)
        // Every call above must have been handled before heard is read.
        drain()
        // Exactly the six notices from the registered id. None of the three calls made after the
        // EXITED status adds an entry.
        assertEquals(listOf("status V2NIM_CHATROOM_STATUS_ENTERED", "enter bob", "exit bob", "banned true", "kicked",
            "status V2NIM_CHATROOM_STATUS_EXITED"), heard)
    }

    @Test
    fun queueNoticesReachTheirListeners() {
        // Distinct from 1201, so the room test's listeners cannot hear these notices.
        val id = 1202
        QueueNotificationCenter.addListener(id, object : V2NIMChatroomQueueListener {
            override fun onChatroomQueueOffered(element: V2NIMChatroomQueueElement?) { heard.add("offered ${element?.key}") }
            override fun onChatroomQueuePolled(element: V2NIMChatroomQueueElement?) { heard.add("polled ${element?.key}") }
            override fun onChatroomQueueDropped() { heard.add("dropped") }
            override fun onChatroomQueuePartCleared(elements: MutableList<V2NIMChatroomQueueElement>?) { heard.add("cleared ${elements?.size}") }
            override fun onChatroomQueueBatchUpdated(elements: MutableList<V2NIMChatroomQueueElement>?) { heard.add("updated ${elements?.size}") }
            override fun onChatroomQueueBatchOffered(elements: MutableList<V2NIMChatroomQueueElement>?) { heard.add("batch ${elements?.size}") }
        })
        // Keys "a" and "b" are what the listener records, for example "offered a".
        val a = V2NIMChatroomQueueElement("a", "1")
        val b = V2NIMChatroomQueueElement("b", "2")
        QueueNotificationCenter.postOffered(id, a)
        QueueNotificationCenter.postPolled(id, a)
        // A batch of two is recorded as "batch 2".
        QueueNotificationCenter.postBatchOffered(id, listOf(a, b))
        QueueNotificationCenter.postBatchUpdated(id, listOf(b))
        // The part-cleared notice carries both elements, so it is recorded as "cleared 2".
        QueueNotificationCenter.postPartCleared(id, listOf(a, b))
        QueueNotificationCenter.postDropped(id)
        // dropped: empty batch, no element, no listeners for the id
        QueueNotificationCenter.postBatchOffered(id, emptyList())
        QueueNotificationCenter.postOffered(id, null)
        QueueNotificationCenter.postDropped(id + 1)
        drain()
        // Only the first six posts arrive. The empty batch, the null element and the post to id +
        // 1 add nothing.
        assertEquals(listOf("offered a", "polled a", "batch 2", "updated 1", "cleared 2", "dropped"), heard)
    }
}
