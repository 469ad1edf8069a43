/*
 * Logs topic-ann into a local ImServer before each test and logs out after it, because
 * TopicDatabaseHelper works on the logged-in account's database. The test turns packets into
 * topics with TopicPacketHelper, writes them, and checks updating, lookup, merging of trusted
 * intervals, and deletion. await pumps the main looper in 20 ms steps and fails the test after its
 * timeout, 20 s by default.
 */
package com.netease.nimlib.v2.topic

import android.os.Looper
import app.ns.DartSide
import com.netease.nimlib.SdkConfig
import com.netease.nimlib.push.packet.pack.PushPacket
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus
import com.netease.nimlib.sdk.v2.message.V2NIMMessage
import com.netease.nimlib.v2.login.LoginServiceImpl
import com.netease.nimlib.v2.topic.model.TopicTrustedInterval
import imserver.ImServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Topics read from their packets and kept in the logged-in account's V2 main database. */
@RunWith(RobolectricTestRunner::class)
class TopicStoreTest {
    companion object {
        /**
         * The server accepts only account "topic-ann" with token "t".
         */
        val server = ImServer(mapOf("topic-ann" to "t")).also { it.start() }
    }

    private val service get() = LoginServiceImpl.getInstance()

    @Before
    fun start() {
        DartSide()
        SdkConfig.getOptions().serverConfig.lbs = server.lbsUrl()
        var ok = false
        service.login("topic-ann", "t", null, { ok = true }, null)
        // Blocks until the login callback has fired.
        await { ok }
    }

    @After
    fun end() {
        var out = false
        service.logout({ out = true }, null)
        // Waits for both the callback and the LOGOUT status, so the next test's login starts from
        // a logged-out state.
        await { out && service.loginStatus == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT }
    }

    private fun await(timeoutMs: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            // Fails right away on timeout, so a login or logout that never finishes stops the test
            // here.
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * As the assertions show, fields 1 (2) and 2 ("team1") give the conversation id
     * "topic-ann|2|team1". Field 3 (7) is the topic id used in queries, and field 4 (1000) is the
     * value that queryTopic finds the topic by.
     */
    private fun packet(name: String, updateTime: Long) = PushPacket().put(1, 2).put(2, "team1").put(3, 7L).put(4, 1000L)
        .put(6, TopicPacketHelper.buildExtensionJson(name, "root-uuid", "55", 900L)).put(7, "ext").put(10, updateTime)

    private fun message(id: String, time: Long) = object : V2NIMMessage {
        override fun getMessageClientId() = id
        override fun getCreateTime() = time
    }

    @Test
    fun topicsAndTrustedIntervalsAreStoredUpdatedAndDeleted() {
        val helper = TopicDatabaseHelper.getInstance()
        val topic = TopicPacketHelper.parseTopic(packet("first", 1000L))
        assertEquals("topic-ann|2|team1", topic.conversationId)
        helper.upsertTopic(topic)
        // A second write of the same topic updates it.
        helper.upsertTopic(TopicPacketHelper.parseTopic(packet("renamed", 2000L)))
        val stored = helper.queryTopic(topic.conversationId, 7L, 1000L)!!
        assertEquals("renamed", stored.topicName)
        assertEquals(2000L, stored.updateTime)
        // The message client and server ids come from the extension JSON that buildExtensionJson
        // produced.
        assertEquals("root-uuid", stored.messageClientId)
        assertEquals("55", stored.messageServerId)
        // Querying with 999 instead of 1000 finds nothing.
        assertNull(helper.queryTopic(topic.conversationId, 7L, 999L))

        // Creates an interval from a (1100) to b (1300).
        helper.saveTrustedInterval(topic, null, listOf(message("a", 1100L), message("b", 1300L)), null, true)
        // Given the stored interval and a newer message c (1500), the save extends the end to c
        // while the begin stays at a, 1100.
        helper.saveTrustedInterval(topic, TopicTrustedInterval(7L, topic.conversationId, 1100L, "a", 1300L, "b"), listOf(message("c", 1500L)), null, true)
        val interval = helper.queryTrustedInterval(topic.conversationId, 7L)!!
        assertEquals(listOf(1100L, 1500L), listOf(interval.beginTime, interval.endTime))
        assertEquals(listOf("a", "c"), listOf(interval.beginMessageClientId, interval.endMessageClientId))

        // Deleting topic 7 also removes its trusted interval, as the second null check shows.
        helper.deleteTopics(topic.conversationId, listOf(7L))
        assertNull(helper.queryTopic(topic.conversationId, 7L, 1000L))
        assertNull(helper.queryTrustedInterval(topic.conversationId, 7L))
    }
}
