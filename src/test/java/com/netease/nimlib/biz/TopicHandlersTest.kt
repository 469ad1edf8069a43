/*
 * Checks topic pushes and answers on one service id: what they write to TopicDatabaseHelper, what
 * they tell a TopicNotifier.Listener and what they hand the caller. Before each test a fresh
 * account logs in to the shared ImServer, and the test waits by pumping the Robolectric main
 * looper; then a Server is built and the listener registered. After each test the listener is
 * removed, Server.restore runs and the test waits for the logged-out state. Pushes go through
 * server.send with no request. Answers go through server.request and then server.send naming that
 * request. BizManager.send is used where the request carries a PayloadRequestContext.
 */
package com.netease.nimlib.biz

import android.os.Looper
import app.ns.DartSide
import com.netease.nimlib.SdkConfig
import com.netease.nimlib.biz.request.BaseRequest
import com.netease.nimlib.biz.request.topic.impl.RemoveTopicRequest
import com.netease.nimlib.push.packet.pack.PushPacket
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageSendingState
import com.netease.nimlib.sdk.v2.topic.V2NIMTopic
import com.netease.nimlib.sdk.v2.topic.V2NIMTopicRefer
import com.netease.nimlib.sdk.v2.utils.V2NIMConversationIdUtil
import com.netease.nimlib.session.IMMessageImpl
import com.netease.nimlib.session.MsgDBHelper
import com.netease.nimlib.task.PayloadRequestContext
import com.netease.nimlib.v2.data.SendingStateStore
import com.netease.nimlib.v2.login.LoginServiceImpl
import com.netease.nimlib.v2.message.model.result.MessageConvertInfo
import com.netease.nimlib.v2.notify.TopicNotifier
import com.netease.nimlib.v2.topic.TopicDatabaseHelper
import com.netease.nimlib.v2.topic.TopicPacketHelper
import com.netease.nimlib.v2.topic.model.TopicListResult
import imserver.ImServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Topic answers and pushes through the registry to the QuicConnector handler, the topic store and TopicNotifier. */
@RunWith(RobolectricTestRunner::class)
class TopicHandlersTest {
    /**
     * Shared by every test in the class: the ImServer starts once with three accounts, all with
     * password t, and next rotates through them.
     */
    companion object {
        private val users = listOf("topic-a", "topic-b", "topic-c")
        val im = ImServer(users.associateWith { "t" }).also { it.start() }
        private var next = 0
        /**
         * The service id that every topic packet and request here uses.
         */
        const val TOPIC = 38
    }

    private val login get() = LoginServiceImpl.getInstance()
    private val events = mutableListOf<Pair<String, Any>>()
    /**
     * Records each notification as a tag and its payload, so tests can assert order, count and
     * content; JUnit builds a new instance per test, so events starts empty each time.
     */
    private val listener = object : TopicNotifier.Listener {
        override fun onTopicAdded(topic: V2NIMTopic) { events += "added" to topic }
        override fun onTopicUpdated(topic: V2NIMTopic) { events += "updated" to topic }
        override fun onTopicsRemoved(topics: List<V2NIMTopicRefer>) { events += "removed" to topics }
    }
    private lateinit var server: Server
    private val store = TopicDatabaseHelper.getInstance()
    /**
     * Conversation id for team1 as a team conversation; topic packets name team1 in field 2, and
     * every store lookup below uses this id.
     */
    private val conversation get() = V2NIMConversationIdUtil.conversationId("team1", V2NIMConversationType.V2NIM_CONVERSATION_TYPE_TEAM)

    @Before
    fun start() {
        DartSide()
        SdkConfig.getOptions().serverConfig.lbs = im.lbsUrl()
        var ok = false
        // a fresh account each test: the login machine logs the same account in again only once
        login.login(users[next++ % users.size], "t", null, { ok = true }, null)
        // Login finishes asynchronously, so the test waits until the success callback sets ok.
        await { ok }
        server = Server()
        TopicNotifier.addListener(listener)
    }

    @After
    fun end() {
        TopicNotifier.removeListener(listener)
        Server.restore()
        var out = false
        login.logout({ out = true }, null)
        // Waits for both the callback and the LOGOUT status, so the next test's login starts from
        // a logged-out machine.
        await { out && login.loginStatus == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT }
    }

    /**
     * Polls done, each round idling the main looper by 20 ms of virtual time and sleeping 20 ms of
     * real time, so posted callbacks and background threads both progress; it fails after 20 s of
     * wall clock.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * Topic packet: field 3 is the topic id, and the 500 in field 4 is the second key every store
     * query passes. The name in the field 6 extension JSON is read back as topicName, and field 10
     * is the update time, 1000 unless given.
     */
    private fun topic(id: Long, name: String, updateTime: Long = 1000L) = PushPacket().put(1, 2).put(2, "team1").put(3, id)
        .put(4, 500L).put(6, TopicPacketHelper.buildExtensionJson(name, "root-$id", "9$id", 400L)).put(10, updateTime)

    private fun request(cid: Int) = object : BaseRequest() {
        override fun getServiceId() = TOPIC.toByte()
        override fun getCommandId() = cid.toByte()
        override fun packRequest(): PushPacket? = null
    }

    @Test
    fun pushedTopicsAreStoredAndTold() {
        server.send(TOPIC, 101, topic(11, "first"))
        assertEquals("first", store.queryTopic(conversation, 11, 500)!!.topicName)
        // Command 101 added the topic; 103 with the later update time 2000 renames the same row,
        // and the listener sees added then updated.
        server.send(TOPIC, 103, topic(11, "renamed", 2000L))
        assertEquals("renamed", store.queryTopic(conversation, 11, 500)!!.topicName)
        // The first entry names topic 11 with 500 in field 9, read back as createTime; the second
        // has topic id 0 and is skipped, so one refer is told.
        server.send(TOPIC, 102, list = listOf(PushPacket().put(1, 2).put(2, "team1").put(3, 11L).put(9, 500L),
            PushPacket().put(1, 2).put(2, "team1").put(3, 0L)))
        assertNull(store.queryTopic(conversation, 11, 500))
        assertEquals(listOf("added", "updated", "removed"), events.map { it.first })
        val removed = events[2].second as List<*>
        assertEquals("the push without a topic id is skipped", 1, removed.size)
        assertEquals(listOf(11L, 500L), (removed[0] as V2NIMTopicRefer).let { listOf(it.topicId, it.createTime) })
    }

    @Test
    fun answersReachTheStoreAndTheCallerAndARefusalChangesNothing() {
        val list = request(5)
        val page = server.request(list)
        // The answer's field 3 comes back as nextToken and its field 2 value 1 as hasMore true;
        // both listed topics are also written to the store.
        server.send(TOPIC, 5, PushPacket().put(1, 2).put(2, 1).put(3, "next"), listOf(topic(21, "a"), topic(22, "b")), request = list)
        val result = page.result as TopicListResult
        assertEquals(listOf("a", "b"), result.topics.map { it.topicName })
        assertEquals("next" to true, result.nextToken to result.hasMore())
        assertEquals("b", store.queryTopic(conversation, 22, 500)!!.topicName)
        assertTrue("a query tells no listener", events.isEmpty())

        val update = request(3)
        val refused = server.request(update)
        // Code 416 gives the caller that code and a null result; topic 21 keeps its name a in the
        // store and no event is added.
        server.send(TOPIC, 3, topic(21, "never"), code = 416, request = update)
        assertEquals(416, refused.resultCode)
        assertNull(refused.result)
        assertEquals("a", store.queryTopic(conversation, 21, 500)!!.topicName)
        assertTrue(events.isEmpty())

        val stored = store.queryTopic(conversation, 21, 500)!!
        // The request carries the stored topic; its empty answer deletes the row and tells
        // listeners a list equal to the one sent.
        val remove = RemoveTopicRequest(listOf(stored))
        val removedAnswer = server.request(remove)
        server.send(TOPIC, 2, request = remove)
        assertTrue(removedAnswer.done)
        assertNull(store.queryTopic(conversation, 21, 500))
        assertEquals(listOf(stored), events.single().second)
    }

    @Test
    fun aTopicCreatedWithItsMessageEndsTheSendAndAFailureMarksItFailed() {
        // Saves an outgoing team message in the sending state and returns that instance. The
        // context below holds the same instance, so the asserts see the status changes the answer
        // makes.
        fun message(uuid: String) = IMMessageImpl().apply {
            this.uuid = uuid; sessionId = "team1"; sessionType = SessionTypeEnum.Team; fromAccount = Server.ME
            status = MsgStatusEnum.sending; time = 100L
        }.also { MsgDBHelper.saveMessages(listOf(it)) }

        val sent = message("m1")
        val create = request(1)
        // The context carries the message, so the successful answer's result becomes a
        // MessageConvertInfo for it.
        val context = PayloadRequestContext(sent)
        create.requestContext = context
        BizManager.getInstance().send(create)
        // The second argument is the topic; the list's packet is the message part, whose field 7
        // value 3000 becomes time and field 12 value 77 becomes serverId.
        server.send(TOPIC, 1, topic(31, "new"), listOf(PushPacket().put(7, 3000L).put(12, 77L).put(112, 5)), request = create)
        assertEquals(200, context.resultCode)
        assertEquals("m1", (context.result as MessageConvertInfo).message.messageClientId)
        assertEquals(MsgStatusEnum.success, sent.status)
        assertEquals(77L to 3000L, sent.serverId to sent.time)
        assertEquals(V2NIMMessageSendingState.V2NIM_MESSAGE_SENDING_STATE_SUCCEEDED, SendingStateStore.getSendingState("m1"))
        assertEquals("new", store.queryTopic(conversation, 31, 500)!!.topicName)
        assertEquals("added", events.single().first)

        val failed = message("m2")
        val again = request(1)
        val failure = PayloadRequestContext(failed)
        again.requestContext = failure
        BizManager.getInstance().send(again)
        // Code 500 with no body marks the message fail with error code 500 and sending state
        // FAILED, and adds no topic event.
        server.send(TOPIC, 1, code = 500, request = again)
        assertEquals(500, failure.resultCode)
        assertEquals(MsgStatusEnum.fail, failed.status)
        assertEquals(500, failed.errorCodeOfMessageStatus)
        assertEquals(V2NIMMessageSendingState.V2NIM_MESSAGE_SENDING_STATE_FAILED, SendingStateStore.getSendingState("m2"))
        assertEquals("no topic is told for a failed create", 1, events.size)
    }
}
