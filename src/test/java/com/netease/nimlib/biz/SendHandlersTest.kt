/*
 * Tests how the SDK handles server answers and pushes for message sends and edits, driven through
 * the fake Server with real BizManager requests. A send goes out as a Send request whose Sent
 * transaction holds the stored message. The server's answer, matched by serial, is then checked in
 * MsgDBHelper, the conversation cache, the team receipt manager and the transaction's result. It
 * is also checked against callbacks collected by an EventDispatcher observer and a
 * ConversationNotifier listener. Edits go out as SendResponse through Server.request and are read
 * back through the Answer's result.
 */
package com.netease.nimlib.biz

import com.netease.nimlib.SdkConfig
import com.netease.nimlib.argcheck.CollectionUtils
import com.netease.nimlib.biz.Server.Companion.ME
import com.netease.nimlib.biz.Server.Companion.packet
import com.netease.nimlib.biz.message.handler.ListTransformer
import com.netease.nimlib.biz.request.BaseRequest
import com.netease.nimlib.biz.request.message.SendResponse
import com.netease.nimlib.ipc.Transaction
import com.netease.nimlib.push.packet.marshal.Property
import com.netease.nimlib.push.packet.pack.PushPacket
import com.netease.nimlib.qchat.model.QChatInviteApplyRecordImpl
import com.netease.nimlib.sdk.SecondTimeoutConfig
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt
import com.netease.nimlib.sdk.v2.V2NIMErrorCode
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMLastMessageState
import com.netease.nimlib.sdk.v2.message.enums.V2NIMClientAntispamOperateType
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageSendingState
import com.netease.nimlib.sdk.v2.utils.V2NIMConversationIdUtil
import com.netease.nimlib.session.IMMessageImpl
import com.netease.nimlib.session.MsgDBHelper
import com.netease.nimlib.task.EventDispatcher
import com.netease.nimlib.team.TeamReceiptManager
import com.netease.nimlib.v2.conversation.cache.ConversationCache
import com.netease.nimlib.v2.conversation.model.V2ConversationImpl
import com.netease.nimlib.v2.message.model.MessageConvertResult
import com.netease.nimlib.v2.message.model.result.AntispamInfo
import com.netease.nimlib.v2.message.model.result.AntispamResult
import com.netease.nimlib.v2.message.model.result.MessageConvertInfo
import com.netease.nimlib.v2.notify.ConversationNotifier
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SendHandlersTest {

    /**
     * Each list records one kind of callback in arrival order; they belong to the test instance,
     * so every test starts with them empty.
     */
    private val statuses = mutableListOf<Pair<String, MsgStatusEnum>>()
    private val states = mutableListOf<Pair<String, V2NIMMessageSendingState>>()
    /**
     * Messages reported as modified by edit pushes.
     */
    private val modified = mutableListOf<IMMessageImpl>()
    /**
     * Messages reported as newly received, used for the stream-end case.
     */
    private val received = mutableListOf<IMMessageImpl>()
    private val receipts = mutableListOf<TeamMessageReceipt>()
    private val conversations = mutableListOf<V2ConversationImpl>()

    /**
     * Registered by start() and removed by end(); each callback appends to its list, so tests
     * compare whole sequences, not just the last call.
     */
    private val observer = object : EventDispatcher.Observer {
        override fun onMessageStatus(message: IMMessageImpl) {
            statuses += message.uuid to message.status
        }

        // Keyed by the converted message's client id, which the tests compare with the stored
        // uuid.
        override fun onMessageState(message: MessageConvertResult, state: V2NIMMessageSendingState) {
            states += message.messageClientId to state
        }

        override fun onMessagesModified(messages: List<IMMessageImpl>) {
            modified += messages
        }

        override fun onMessagesReceived(messages: List<IMMessageImpl>) {
            received += messages
        }

        override fun onTeamMessageReceipts(list: List<TeamMessageReceipt>) {
            receipts += list
        }
    }

    /**
     * Created and changed conversations go into one list, so a test sees every conversation
     * touched, in order.
     */
    private val listener = object : ConversationNotifier.Listener {
        override fun onConversationCreated(conversation: V2ConversationImpl) {
            conversations += conversation
        }

        override fun onConversationChanged(list: List<V2ConversationImpl>) {
            conversations += list
        }
    }

    @After
    fun end() {
        EventDispatcher.removeObserver(observer)
        ConversationNotifier.removeListener(listener)
        Server.restore()
    }

    /**
     * The Server is made first, which starts the SDK and takes over the link before anything is
     * registered; end() undoes the registrations and the link swap.
     */
    private fun start(): Server {
        val server = Server()
        EventDispatcher.addObserver(observer)
        ConversationNotifier.addListener(listener)
        return server
    }

    /**
     * Saves a message from ME with time 100 and status sending before it is sent, so the answer
     * handlers find it in the store. The tests read the returned instance after the answer to see
     * the changed fields.
     */
    private fun stored(uuid: String, session: String, type: SessionTypeEnum = SessionTypeEnum.P2P) = IMMessageImpl().apply {
        this.uuid = uuid
        sessionId = session
        sessionType = type
        fromAccount = ME
        content = "hello"
        time = 100
        status = MsgStatusEnum.sending
        MsgDBHelper.saveMessages(listOf(this))
    }

    /** A message send through the V2 API: its context is the transaction holding the message. */
    private class Sent : Transaction() {
        /**
         * Set by onFinish, so a test can tell the transaction was finished.
         */
        var finished = false
        override fun onFinish() {
            finished = true
        }
    }

    /**
     * A minimal request that BizManager sends with the ids 7 and 1, the same pair the tests'
     * answers use, and a one-field body.
     */
    private class Send(message: IMMessageImpl) : BaseRequest() {
        val transaction = Sent()

        /**
         * The message goes in args and the transaction becomes the context, and isFromV2 marks the
         * send as a V2 one, as the class comment above describes.
         */
        init {
            transaction.args = arrayOf(message)
            requestContext = transaction
            isFromV2 = true
        }

        override fun getServiceId() = 7.toByte()
        override fun getCommandId() = 1.toByte()
        override fun packRequest(): PushPacket = packet(11 to "x")
    }

    /**
     * Server.send copies this request's header serial into its answer, so the answer is matched to
     * this request.
     */
    private fun send(message: IMMessageImpl): Send {
        val request = Send(message)
        BizManager.getInstance().send(request)
        return request
    }

    @Test
    fun aSendAnswerFinishesTheMessageInTheStoreTheConversationAndTheObservers() {
        val server = start()
        val message = stored("t-1", "team-1", SessionTypeEnum.Team)
        val request = send(message)
        // The answer carries 5000, 987 and 4 in fields 7, 12 and 112. The assertions expect them
        // as the stored time, the server id and the team receipt's unacked count.
        server.send(7, 1, packet(7 to 5000, 12 to 987, 112 to 4), request = request)

        assertTrue(request.transaction.finished)
        assertEquals(200, request.transaction.resultCode)
        val kept = MsgDBHelper.queryMessageByUuid("t-1")!!
        assertEquals(MsgStatusEnum.success, kept.status)
        assertEquals(5000L, kept.time)
        assertEquals(987L, kept.serverId)
        assertEquals(200, kept.errorCodeOfMessageStatus)
        // The V1 status callback and the V2 sending-state callback each fire once, for this
        // message only.
        assertEquals(listOf("t-1" to MsgStatusEnum.success), statuses)
        assertEquals(listOf("t-1" to V2NIMMessageSendingState.V2NIM_MESSAGE_SENDING_STATE_SUCCEEDED), states)
        val result = request.transaction.result as MessageConvertInfo
        assertEquals("t-1", result.message.messageClientId)
        // The answer had no antispam text, so the result holds none.
        assertNull(result.antispamResult)
        assertEquals(4, TeamReceiptManager.getInstance().getReceipt("t-1")!!.unAckCount)
        assertEquals(listOf("t-1"), receipts.map { it.msgId })
        // The team conversation takes this message as its last one and is reported to the listener
        // exactly once.
        val id = V2NIMConversationIdUtil.conversationId("team-1", V2NIMConversationType.V2NIM_CONVERSATION_TYPE_TEAM)
        assertEquals("t-1", ConversationCache.getInstance().getConversation(id)!!.lastMessageClientId)
        assertEquals(listOf(id), conversations.map { it.conversationId })
    }

    @Test
    fun aRefusedOrSpamSendEndsFailedForTheV2Observers() {
        val server = start()
        val spam = stored("p-1", "peer-1")
        val spamSend = send(spam)
        // Field 45 carries antispam text. The server took the message, yet the test expects the V2
        // state to be failed with the server antispam code, and the text to be passed through as
        // the result.
        server.send(7, 1, packet(7 to 6000, 12 to 55, 45 to "{\"spam\":1}"), request = spamSend)
        assertEquals("the server took it", MsgStatusEnum.success, spam.status)
        assertEquals(V2NIMErrorCode.V2NIM_ERROR_CODE_SERVER_ANTISPAM.code, spam.errorCodeOfMessageStatus)
        assertEquals(V2NIMMessageSendingState.V2NIM_MESSAGE_SENDING_STATE_FAILED, states.last().second)
        assertEquals("{\"spam\":1}", (spamSend.transaction.result as MessageConvertInfo).antispamResult)

        val refused = stored("p-2", "peer-2")
        val refusedSend = send(refused)
        // Code 7101 refuses the send. The message ends failed, the code is kept on both the
        // message and the transaction, and the stored time stays 100 although the answer carried
        // 7000.
        server.send(7, 1, packet(7 to 7000, 12 to 56), code = 7101, request = refusedSend)
        assertEquals(7101, refusedSend.transaction.resultCode)
        assertEquals(MsgStatusEnum.fail, refused.status)
        assertEquals("a refused send keeps its own time", 100L, refused.time)
        assertEquals(7101, refused.errorCodeOfMessageStatus)
        assertEquals("p-2" to V2NIMMessageSendingState.V2NIM_MESSAGE_SENDING_STATE_FAILED, states.last())
        val id = V2NIMConversationIdUtil.conversationId("peer-2", V2NIMConversationType.V2NIM_CONVERSATION_TYPE_P2P)
        // The conversation's last message mirrors the failed status.
        assertEquals(MsgStatusEnum.fail, ConversationCache.getInstance().getConversation(id)!!.lastMessageStatus)
        // an edit of that last message keeps the state the send gave it
        server.send(7, 33, packet(0 to 0, 11 to "p-2", 9 to "newer", 62 to 2500, 63 to ME))
        assertEquals("newer", refused.content)
        assertEquals(V2NIMLastMessageState.V2NIM_LAST_MESSAGE_STATE_CLIENT_FILL, ConversationCache.getInstance().getConversation(id)!!.lastMessageState)
    }

    @Test
    fun aRepeatedAnswerReachesItsMessageOnlyWithinTheSecondTimeout() {
        val server = start()
        // With no second timeout configured, answering the same request twice reaches the message
        // only once.
        val once = stored("r-1", "peer-5")
        val onceSend = send(once)
        server.send(7, 1, packet(7 to 5000, 12 to 1), request = onceSend)
        server.send(7, 1, packet(7 to 5000, 12 to 1), request = onceSend)
        assertEquals(listOf("r-1" to MsgStatusEnum.success), statuses)

        // With sendMessageSecondTimeout set to 60_000, the repeated answer is handled again,
        // giving two success callbacks for r-2.
        SdkConfig.getOptions().secondTimeoutForSendMessage = SecondTimeoutConfig().apply { sendMessageSecondTimeout = 60_000 }
        try {
            val twice = stored("r-2", "peer-5")
            val twiceSend = send(twice)
            server.send(7, 1, packet(7 to 5000, 12 to 2), request = twiceSend)
            server.send(7, 1, packet(7 to 5000, 12 to 2), request = twiceSend)
            // drop(1) skips the single entry r-1 left in the first half.
            assertEquals(listOf("r-2" to MsgStatusEnum.success, "r-2" to MsgStatusEnum.success), statuses.drop(1))
        } finally {
            // Reset in finally because SdkConfig options are shared by every later test.
            SdkConfig.getOptions().secondTimeoutForSendMessage = null
        }
    }

    @Test
    fun anEditAnswerUpdatesTheStoredMessageUnlessAntispamRefusedIt() {
        val server = start()
        // Marked a success first, so the edit applies to a message that was already sent.
        val message = stored("e-1", "peer-3").apply { status = MsgStatusEnum.success }
        // Names the message by its uuid in field 11 and carries no client antispam info.
        val edit = SendResponse(packet(11 to "e-1"), null)
        val answer = server.request(edit)
        // The answer carries new content, modify time 2000, the editor and 0 in field 107. The
        // test expects the content and modify time on the held instance and push turned off in its
        // config.
        server.send(7, 32, packet(11 to "e-1", 9 to "edited", 62 to 2000, 63 to ME, 107 to 0), request = edit)
        assertTrue(answer.done)
        val result = answer.result as AntispamResult
        assertEquals(200, result.code)
        assertEquals("e-1", result.message.messageClientId)
        assertEquals("edited", message.content)
        assertEquals(2000L, message.modifyTime)
        assertFalse(message.config.enablePush)
        // Conversation ids end in the session id after the last '|', so this checks that peer-3's
        // conversation was the last one reported.
        assertEquals("peer-3", conversations.last().conversationId.substringAfterLast('|'))

        val spam = SendResponse(packet(11 to "e-1"), null)
        val spamAnswer = server.request(spam)
        // Antispam text in field 45 turns the result into a server antispam refusal with that text
        // as its reason, and the content stays as edited before.
        server.send(7, 32, packet(11 to "e-1", 9 to "bad words", 62 to 3000, 45 to "spam"), request = spam)
        assertEquals(V2NIMErrorCode.V2NIM_ERROR_CODE_SERVER_ANTISPAM.code, (spamAnswer.result as AntispamResult).code)
        assertEquals("spam", (spamAnswer.result as AntispamResult).reason)
        assertEquals("edited", message.content)

        // Client antispam info of the server-shield kind, given with the request, yields the
        // client antispam code even though the answer has no antispam text.
        val shielded = SendResponse(packet(11 to "e-1"), AntispamInfo(V2NIMClientAntispamOperateType.V2NIM_CLIENT_ANTISPAM_OPERATE_SERVER_SHIELD))
        val shieldAnswer = server.request(shielded)
        server.send(7, 32, packet(11 to "e-1", 9 to "shielded", 62 to 4000), request = shielded)
        assertEquals(V2NIMErrorCode.V2NIM_ERROR_CODE_CLIENT_ANTISPAM.code, (shieldAnswer.result as AntispamResult).code)
        assertEquals("edited", message.content)

        val failed = SendResponse(packet(11 to "e-1"), null)
        val failure = server.request(failed)
        // A 500 answer passes its code to the context with no result and leaves the message as it
        // was.
        server.send(7, 32, packet(11 to "e-1", 9 to "lost"), code = 500, request = failed)
        assertEquals(500, failure.resultCode)
        assertNull(failure.result)
        assertEquals("edited", message.content)
    }

    @Test
    fun anEditPushUpdatesTheMessageOnlyWhenNewerAndTakesInAFirstSeenStreamEnd() {
        val server = start()
        // A modifyTime of 1500 is the bar: the push at 1000 is older and must change nothing,
        // while the one at 2500 is newer.
        val message = stored("n-1", "peer-4").apply { modifyTime = 1500 }
        server.send(7, 33, packet(0 to 0, 11 to "n-1", 9 to "older", 62 to 1000, 63 to "peer-4"))
        assertEquals("hello", message.content)
        assertTrue(modified.isEmpty())

        server.send(7, 33, packet(0 to 0, 11 to "n-1", 9 to "newer", 62 to 2500, 63 to "peer-4"))
        assertEquals("newer", message.content)
        assertEquals("peer-4", message.modifyAccountId)
        // Only the newer edit reaches onMessagesModified.
        assertEquals(listOf("n-1"), modified.map { it.uuid })

        // An edit push for s-1, a message not in the store, with 2 in field 67. The test expects
        // it to be taken in as a received message whose session is the sender, ai-bot.
        val streamEnd = packet(0 to 0, 1 to 0, 2 to ME, 3 to "ai-bot", 7 to 800, 9 to "answer", 11 to "s-1", 62 to 900, 67 to 2)
        server.send(7, 33, streamEnd)
        // Pushed twice, yet received only once, and the stored copy holds its content.
        server.send(7, 33, streamEnd)
        assertEquals("a stream's end seen once is taken in once", listOf("s-1"), received.map { it.uuid })
        assertEquals("answer", MsgDBHelper.queryMessageByUuid("s-1")!!.content)
        assertEquals("ai-bot", received.single().sessionId)
    }

    @Test
    fun aListTransformerCollectsMessagesAndInviteRecords() {
        // Only the SDK setup in Server's init is needed here; nothing is sent over the link.
        Server()
        val messages = ArrayList<Any>()
        val bodies = listOf(Property(packet(0 to 0, 1 to 0, 2 to ME, 3 to "peer", 11 to "l-1")), Property(packet(9 to "no id")))
        // With 0 as the first argument, each Property maps to a message, and parsed ones are added
        // to messages. The body without field 11 maps to null and is not collected, yet results
        // keep both positions.
        val results = CollectionUtils.map(bodies, ListTransformer(0, messages))
        assertEquals(listOf("l-1"), messages.map { (it as IMMessageImpl).uuid })
        assertEquals(2, results.size)
        assertNull(results[1])

        val records = ArrayList<Any>()
        // With 1 as the first argument, the same transformer yields invite apply records, here one
        // whose record id is taken from field 10.
        CollectionUtils.map(listOf(Property(packet(1 to "applicant", 10 to 77))), ListTransformer(1, records))
        assertEquals(77L, (records.single() as QChatInviteApplyRecordImpl).recordId)
    }
}
