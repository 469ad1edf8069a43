/*
 * Runs QChat login, logout, refused and retried logins, reconnection after a dropped link, kicking
 * another client, message delivery and the message cache's bounds against one QChatServer that
 * every test shares. Each test's setup points the SDK's QChat link at that server, turns on the
 * message cache and registers a status observer. Teardown logs out and removes the observer, so
 * each test begins logged out. Asynchronous SDK answers are gathered by Answer callbacks. await
 * polls them while advancing the Robolectric main looper, so callbacks posted to the main thread
 * get to run.
 */
package com.netease.nimlib.qchat

import android.os.Looper
import app.ns.DartSide
import com.netease.nimlib.SdkConfig
import com.netease.nimlib.push.packet.pack.PushPacket
import com.netease.nimlib.qchat.cache.QChatMessageCacheManager
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.qchat.QChatService
import com.netease.nimlib.sdk.qchat.QChatServiceObserver
import com.netease.nimlib.sdk.qchat.event.QChatStatusChangeEvent
import com.netease.nimlib.sdk.qchat.model.QChatMessage
import com.netease.nimlib.sdk.qchat.param.QChatKickOtherClientsParam
import com.netease.nimlib.sdk.qchat.param.QChatLoginParam
import com.netease.nimlib.sdk.qchat.result.QChatKickOtherClientsResult
import com.netease.nimlib.sdk.qchat.result.QChatLoginResult
import imserver.QChatServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** QChat's own login and link, through the V1 service as the SDK's Flutter plugin calls it, against the stand-in QChat server. */
@RunWith(RobolectricTestRunner::class)
class QChatTest {
    companion object {
        /**
         * The server starts once, when the class loads, and knows two accounts with their tokens.
         * Its received log and logged-in set carry over between tests, so tests compare counts
         * taken before and after an action, not absolute sizes.
         */
        val server = QChatServer(mapOf("qa" to "t-qa", "qb" to "t-qb")).also { it.start() }
    }

    /** The codes (or results) the service's callbacks were given. */
    class Answer<T> : RequestCallback<T> {
        /**
         * Each callback appends exactly one entry, so a non-empty list means the request has
         * finished. Success is stored as 200 and an exception as -1, so one list compares all
         * three outcomes. The list is copy-on-write because the polling test thread reads it while
         * a callback may append to it.
         */
        val codes = CopyOnWriteArrayList<Int>()
        /**
         * Set only by onSuccess, so it stays null after a failure or an exception.
         */
        var result: T? = null
        override fun onSuccess(result: T) { this.result = result; codes.add(200) }
        override fun onFailed(code: Int) { codes.add(code) }
        override fun onException(exception: Throwable) { codes.add(-1) }
    }

    /**
     * Holds every status the observer is given, in arrival order. The login test compares the
     * whole sequence, and the reconnect test clears it before dropping the link.
     */
    private val statuses = CopyOnWriteArrayList<StatusCode>()
    private val statusObserver = Observer<QChatStatusChangeEvent> { statuses.add(it.status) }
    private lateinit var service: QChatService
    private lateinit var observers: QChatServiceObserver

    @Before
    fun start() {
        DartSide()
        // Must be set before any login so the SDK's QChat link goes to the test server's address.
        SdkConfig.getOptions().serverConfig.qchatLink = server.linkAddress()
        SdkConfig.getOptions().enabledQChatMessageCache = true
        service = NIMClient.getService(QChatService::class.java)
        observers = NIMClient.getService(QChatServiceObserver::class.java)
        // The true flag registers the observer; end passes false to remove it.
        observers.observeStatusChange(statusObserver, true)
    }

    @After
    fun end() {
        // Teardown waits for any answer, not for success, so a test whose login failed still ends
        // once a logout callback arrives.
        val out = Answer<Void>()
        service.logout().setCallback(out)
        await { out.codes.isNotEmpty() }
        observers.observeStatusChange(statusObserver, false)
    }

    /**
     * Each round idles the main looper for 20 ms of virtual time and then sleeps 20 ms of real
     * time, so both main-thread callbacks and background work advance. It fails with "timed out"
     * once real time passes timeoutMs, which defaults to 30 s.
     */
    private fun await(timeoutMs: Long = 30000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * Returns after the first callback and hands back the whole codes list, so callers can assert
     * there was exactly one answer.
     */
    private fun login(account: String, token: String): Answer<QChatLoginResult> {
        val answer = Answer<QChatLoginResult>()
        service.login(QChatLoginParam(account, token)).setCallback(answer)
        await { answer.codes.isNotEmpty() }
        return answer
    }

    @Test
    fun logsInWithStatusEventsThenLogsOut() {
        val answer = login("qa", "t-qa")
        assertEquals(listOf(200), answer.codes)
        assertEquals("qa", answer.result!!.account)
        // The login callback can arrive before the last status event, so the test waits for
        // LOGINED before comparing the full sequence.
        await { statuses.lastOrNull() == StatusCode.LOGINED }
        assertEquals(listOf(StatusCode.CONNECTING, StatusCode.LOGINING, StatusCode.LOGINED), statuses.toList())
        // Logged-in entries have the form account/clientId, as "qa/dev-2" further down shows; only
        // the prefix is checked because this client's id is not fixed here.
        assertTrue(server.loggedIn().any { it.startsWith("qa/") })

        val out = Answer<Void>()
        service.logout().setCallback(out)
        await { out.codes.isNotEmpty() }
        assertEquals(listOf(200), out.codes)
        // The server may drop the session only after the logout has been answered, so the test
        // waits for the set to empty.
        await { server.loggedIn().isEmpty() }
        assertEquals(StatusCode.LOGOUT, statuses.last())
    }

    @Test
    fun refusedLoginsAreAnsweredWithTheirCode() {
        // a bad parameter never reaches the server
        val sent = server.received.size
        assertEquals(listOf(414), login("qa", "").codes)
        assertEquals(sent, server.received.size)
        // a wrong token is refused by the server and ends the login
        assertEquals(listOf(302), login("qa", "wrong").codes)
        // After the server refuses the token, the session stays INVALID and is not retried.
        assertEquals(StatusCode.INVALID, QChatSession.getInstance().status)
    }

    @Test
    fun busyServerLoginIsRetried() {
        // The server answers the next login as busy. The count of "2 qa" entries then grows by
        // two: the busy attempt and the retry that succeeded, both inside one login call that
        // reports 200.
        server.busyLogins.set(1)
        val before = server.received.count { it == "2 qa" }
        assertEquals(listOf(200), login("qa", "t-qa").codes)
        assertEquals(before + 2, server.received.count { it == "2 qa" })
    }

    @Test
    fun droppedLinkReconnectsAndLogsInAgain() {
        assertEquals(listOf(200), login("qa", "t-qa").codes)
        val logins = server.received.count { it == "2 qa" }
        // Cleared so the check below sees only the statuses caused by the drop.
        statuses.clear()
        server.dropAll()
        // UNLOGIN shows the drop was noticed, and a final LOGINED shows the SDK logged in again
        // without being asked, which adds exactly one "2 qa" entry.
        await { statuses.contains(StatusCode.UNLOGIN) && statuses.last() == StatusCode.LOGINED }
        assertEquals(logins + 1, server.received.count { it == "2 qa" })
        assertTrue(server.loggedIn().any { it.startsWith("qa/") })
    }

    @Test
    fun kicksTheAccountsOtherClients() {
        assertEquals(listOf(200), login("qa", "t-qa").codes)
        // Opens a second session for qa as client dev-2. The returned list collects what that
        // client receives, and it gains "closed" when its link ends.
        val other = server.other("qa", "t-qa", "dev-2")
        await { "qa/dev-2" in server.loggedIn() }
        val kick = Answer<QChatKickOtherClientsResult>()
        NIMClient.getService(QChatService::class.java).kickOtherClients(QChatKickOtherClientsParam(listOf("dev-2"))).setCallback(kick)
        // Waits for both the kick callback and the end of dev-2's link, because the two can come
        // in either order.
        await { kick.codes.isNotEmpty() && "closed" in other }
        assertEquals(listOf(200), kick.codes)
        assertEquals(listOf("dev-2"), kick.result!!.clientIds)
        // dev-2 must have received an entry starting "5/" before it closed. Only dev-2's session
        // is gone afterwards, while qa's own session stays.
        assertTrue(other.any { it.startsWith("5/") })
        assertTrue(server.loggedIn().none { it == "qa/dev-2" })
        assertTrue(server.loggedIn().any { it.startsWith("qa/") })
    }

    @Test
    fun receivedMessageReachesTheObservers() {
        val received = CopyOnWriteArrayList<QChatMessage>()
        val observer = Observer<List<QChatMessage>> { received.addAll(it) }
        // Registered before login so that no pushed message can arrive unobserved.
        observers.observeReceiveMessage(observer, true)
        assertEquals(listOf(200), login("qa", "t-qa").codes)
        // The assertions below tie the packet's tags to message fields: 9 to content, 3 to sender,
        // 2 to channel id, 8 with value 0 to the text type, and 13 to the uuid used for the cache
        // lookup.
        server.pushMessage("qa", PushPacket().put(1, 7L).put(2, 8L).put(3, "qb").put(7, 1000L).put(8, 0).put(9, "hi").put(13, "u-1").put(14, 55L))
        await { received.isNotEmpty() }
        // Removed before the assertions, so a failing assertion does not leave the observer
        // registered.
        observers.observeReceiveMessage(observer, false)
        val message = received[0]
        assertEquals("hi", message.content)
        assertEquals("qb", message.fromAccount)
        assertEquals(8L, message.channelId)
        assertEquals(MsgTypeEnum.text, message.msgType)
        // The QChat cache must hold a message equal to the delivered one under its uuid.
        assertEquals(message, QChatCacheManager.getInstance().getMessage("u-1"))
    }

    /** Waits until the cache's thread has handled what was posted (a channel read on this thread while it works could race it). */
    private fun drainCache() {
        // This relies on the "QChatMessageCache" handler running tasks in posting order: when the
        // latch task runs, every earlier postMessages batch has been handled. The wait gives up
        // after 30 s.
        val done = java.util.concurrent.CountDownLatch(1)
        com.netease.nimlib.concurrent.handler.HandlerManager.getInstance().getHandler("QChatMessageCache").post { done.countDown() }
        assertTrue(done.await(30, java.util.concurrent.TimeUnit.SECONDS))
    }

    /**
     * Builds a packet with only the fields the cache needs: server at tag 1, channel at 2, time at
     * 7 and uuid at 13. Tag 26 names a thread root and tag 30 a replied message, and each is added
     * only when given.
     */
    private fun packet(server: Long, channel: Long, time: Long, uuid: String, reply: String? = null, thread: String? = null): PushPacket {
        val p = PushPacket().put(1, server).put(2, channel).put(7, time).put(13, uuid)
        reply?.let { p.put(30, it) }
        thread?.let { p.put(26, it) }
        return p
    }

    @Test
    fun messageCacheKeepsItsBoundsAndReferences() {
        assertEquals(listOf(200), login("qa", "t-qa").codes)
        val cache = QChatMessageCacheManager.getInstance()
        // a channel keeps its 20 newest messages
        cache.postMessages((1..25).map { packet(1, 1, it.toLong(), "m$it") }.toMutableList())
        drainCache()
        assertEquals((25 downTo 6).map { "m$it" }, cache.getMessages(1, 1).map { it.property.getString(13) })
        // a thread's root in the same batch, and a replied message that comes after the reply
        cache.postMessages(mutableListOf(packet(1, 3, 1, "root"), packet(1, 3, 2, "t", thread = "root")))
        // The reply "r" is posted in an earlier batch than the message "a" it points to, yet once
        // "a" arrives, r's replyRefer names it.
        cache.postMessages(mutableListOf(packet(1, 2, 10, "r", reply = "a")))
        cache.postMessages(mutableListOf(packet(1, 2, 5, "a")))
        drainCache()
        assertEquals("a", cache.getMessages(1, 2).first { it.property.getString(13) == "r" }.replyRefer.getString(13))
        assertEquals("root", cache.getMessages(1, 3).first { it.property.getString(13) == "t" }.threadRefer.getString(13))
        // past 100 channels, the ones with the oldest messages are let go
        cache.postMessages((1..101).map { packet(9, it.toLong(), 1_000_000L + it, "c$it") }.toMutableList())
        drainCache()
        assertTrue(cache.getMessages(1, 1).isEmpty())
        assertTrue(cache.getMessages(1, 2).isEmpty())
        assertEquals(1, cache.getMessages(9, 101).size)
    }
}
