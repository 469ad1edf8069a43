/*
 * Sends proxy AI model calls through NIMClient's AI service and checks what comes back: the
 * callback code, the AI listener calls, V2 notifier events and the entries held by RequestCache.
 * Before each test the account logs in through LoginServiceImpl against the in-process ImServer,
 * and after each test it logs out and the test waits for the logout status. The server and its
 * AiService sit in the companion, so they start once per class and keep their state between tests.
 * Answers come in on other threads and through the main looper, so every wait uses await, which
 * polls while running the paused Robolectric main looper.
 */
package com.netease.nimlib.ai

import android.os.Looper
import app.ns.DartSide
import com.netease.nimlib.SdkConfig
import com.netease.nimlib.push.packet.pack.PushPacket
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus
import com.netease.nimlib.sdk.ai.NIMAIListener
import com.netease.nimlib.sdk.ai.NIMAIService
import com.netease.nimlib.sdk.ai.params.NIMAIModelCallContent
import com.netease.nimlib.sdk.ai.params.NIMAIModelStreamCallStopParams
import com.netease.nimlib.sdk.ai.params.NIMProxyAIModelCallParams
import com.netease.nimlib.sdk.ai.result.NIMAIModelCallResult
import com.netease.nimlib.sdk.ai.result.NIMAIModelStreamCallResult
import com.netease.nimlib.v2.ai.event.ProxyAIModelCallEvent
import com.netease.nimlib.v2.login.LoginServiceImpl
import com.netease.nimlib.v2.notification.V2Notifier
import imserver.AiService
import imserver.ImServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer

/** Proxy AI model calls through NIMClient's AI service, against the loopback stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AIServiceTest {
    companion object {
        /**
         * Six accounts; each one's token is "t-" followed by its name, which is what start logs in
         * with.
         */
        val users = (1..6).map { "ai-user$it" }
        /**
         * Started when the companion is first used, once for the whole class and before any login.
         */
        val server = ImServer(users.associateWith { "t-$it" }).also { it.start() }
        /**
         * Index of the next account to use. It is read and increased each time a test instance is
         * built.
         */
        var next = 0
        /**
         * Registered under its SID. The set holds "bot"; a call addressed to "nobody" is answered
         * with 404 in the failure test.
         */
        val ai = AiService(server, setOf("bot")).also { server.addService(AiService.SID.toInt(), it) }
    }

    /** A call's callback, typed as a caller types it. */
    private class Answer : RequestCallback<Void> {
        /**
         * -1 means no answer yet. The callback sets 200 on success, the failure code on failure,
         * or 0 on an exception, and tests wait for code != -1. The field is volatile so the
         * polling loop sees a write made on the callback's thread.
         */
        @Volatile var code = -1
        override fun onSuccess(result: Void?) { code = 200 }
        override fun onFailed(code: Int) { this.code = code }
        override fun onException(exception: Throwable) { code = 0 }
    }

    /**
     * Copy-on-write lists, so the listener can append while a test is reading them.
     */
    private val calls = CopyOnWriteArrayList<NIMAIModelCallResult>()
    private val steps = CopyOnWriteArrayList<NIMAIModelStreamCallResult>()
    private val listener = object : NIMAIListener {
        override fun onProxyAIModelCall(result: NIMAIModelCallResult) { calls.add(result) }
        override fun onProxyAIModelStreamCall(result: NIMAIModelStreamCallResult) { steps.add(result) }
    }
    private val service = NIMClient.getService(NIMAIService::class.java)
    // a fresh account each test: the login machine logs the same account in again only once
    private val me = users[next++ % users.size]
    private val cache = RequestCache.getInstance()

    @Before
    fun start() {
        DartSide()
        // The lbs setting must point at the server before login, otherwise login has nothing to
        // reach.
        SdkConfig.getOptions().serverConfig.lbs = server.lbsUrl()
        LoginServiceImpl.getInstance().login(me, "t-$me", null, null, null)
        // login returns before the account is online, so the test waits until the server lists it
        // as logged in.
        await { me in server.loggedIn() }
        service.addAIListener(listener)
    }

    @After
    fun end() {
        service.removeAIListener(listener)
        // Waiting for the LOGOUT status makes the next test's login start from a logged-out
        // client.
        ai.release()
        LoginServiceImpl.getInstance().logout(null, null)
        await { LoginServiceImpl.getInstance().loginStatus == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT }
    }

    /**
     * Polls done every 20 ms or so and fails with "timed out" once timeoutMs has passed. Each turn
     * runs 20 ms of the main looper, so callbacks posted there get delivered, then sleeps 20 ms to
     * give other threads time.
     */
    private fun await(timeoutMs: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * Starts a call to account `to` with request id `id` and returns its Answer, so the caller can
     * wait on code.
     */
    private fun call(id: String, text: String, stream: Boolean = false, to: String = "bot") = Answer().also {
        service.proxyAIModelCall(NIMProxyAIModelCallParams(to, id, NIMAIModelCallContent(text, 0)).apply { setAIStream(stream) }).setCallback(it)
    }

    private fun newId() = UUID.randomUUID().toString()

    @Test
    fun callGetsTheWholeAnswerTellingListenersAndV2Observers() {
        val removed = CopyOnWriteArrayList<NIMAIModelCallResult>()
        val other = object : NIMAIListener {
            override fun onProxyAIModelCall(result: NIMAIModelCallResult) { removed.add(result) }
            override fun onProxyAIModelStreamCall(result: NIMAIModelStreamCallResult) {}
        }
        // Added and then removed at once. The check on removed at the end shows that a removed
        // listener hears nothing.
        service.addAIListener(other)
        service.removeAIListener(other)
        val events = CopyOnWriteArrayList<Any>()
        val observer = Consumer<Any> { events.add(it) }
        // true registers the observer and the false call below removes it, so later tests get no
        // events.
        V2Notifier.observe(observer, true)
        val id = newId()
        val ctx = call(id, "hello")
        // Waits for all three signs: the callback, the AI listener and the V2 event.
        await { ctx.code != -1 && calls.isNotEmpty() && events.isNotEmpty() }
        V2Notifier.observe(observer, false)
        assertEquals(200, ctx.code)
        assertEquals(id, calls[0].requestId)
        assertEquals("bot", calls[0].accountId)
        // The server's reply is "you asked: " followed by the prompt.
        assertEquals("you asked: hello", calls[0].content.msg)
        assertEquals(calls[0], (events[0] as ProxyAIModelCallEvent).result)
        assertTrue(removed.isEmpty())
        // A finished call leaves its id in the id cache, which is why reusing it is refused in the
        // last test, but the request entry itself is gone.
        assertTrue(cache.isInIdCache(id))
        assertNull(cache.getRequest(id))
    }

    @Test
    fun streamedAnswerComesChunkByChunkThenEnds() {
        val id = newId()
        val ctx = call(id, "tell me more", stream = true)
        await { ctx.code != -1 && steps.any { it.isFinished } }
        assertEquals(200, ctx.code)
        // Every step except the last carries a chunk. The five chunks, indexed 0 to 4 and joined
        // in order, make the whole reply, and the final step repeats that reply as its content.
        val chunks = steps.dropLast(1).map { it.chunk }
        assertEquals((0 until 5).toList(), chunks.map { it.index })
        assertEquals("you asked: tell me more", chunks.joinToString("") { it.content })
        assertEquals("you asked: tell me more", steps.last().content.msg)
        // Once the stream ends, its request, its chunk set and its short-cache entry are all
        // cleared.
        assertNull(cache.getRequest(id))
        assertNull(cache.getSortedSet(id))
        assertFalse(cache.isInShortCache(id))
    }

    @Test
    fun stopEndsAStreamAndTheCacheDropsIt() {
        // With this set to 1, the stream sends one chunk and then stays open, so there is a stream
        // left to stop.
        ai.pauseAfter = 1
        val id = newId()
        call(id, "a long answer", stream = true)
        await { steps.size == 1 }
        // The single chunk received so far is held in this id's sorted set.
        assertEquals(1, cache.getSortedSet(id).size)
        val stop = Answer().also { service.stopAIModelStreamCall(NIMAIModelStreamCallStopParams("bot", id)).setCallback(it) }
        await { stop.code != -1 }
        assertEquals(200, stop.code)
        assertNull(cache.getRequest(id))
        assertNull(cache.getSortedSet(id))
        assertFalse(cache.isInShortCache(id))
        // a late chunk of the stopped stream is dropped; a later call's answer shows it was read
        server.push(me, AiService.SID, 4, PushPacket().put(1, "bot").put(3, id).put(4, "late").put(5, 1))
        val next = call(newId(), "next")
        await { next.code != -1 && calls.isNotEmpty() }
        // Still one unfinished step: the late push for the stopped id added neither a chunk nor an
        // end.
        assertEquals(1, steps.size)
        assertFalse(steps[0].isFinished)
    }

    @Test
    fun failedCallLeavesItsIdFreeAndUsedIdsAndUnknownChunksAreRefused() {
        val id = newId()
        val failed = call(id, "hi", to = "nobody")
        await { failed.code != -1 }
        assertEquals(404, failed.code)
        assertTrue(calls.isEmpty())
        // A failed call leaves its id free, so the same id can be used again right below.
        assertFalse(cache.isInIdCache(id))
        val retried = call(id, "hi")
        await { retried.code != -1 && calls.size == 1 }
        assertEquals(200, retried.code)
        // Counts the server's "37/2" entries for this account, so the next check can show that the
        // reused id was never sent.
        val asked = server.received.count { it == "37/2 $me" }
        val reused = call(id, "again")
        // Checked without waiting: a reused id is refused with 414 before anything is sent, as the
        // unchanged count shows.
        assertEquals(414, reused.code)
        assertEquals(asked, server.received.count { it == "37/2 $me" })
        // a chunk for a request this client never made tells no one
        server.push(me, AiService.SID, 4, PushPacket().put(1, "bot").put(3, "unknown").put(4, "x").put(5, 0))
        val next = call(newId(), "next")
        await { next.code != -1 && calls.size == 2 }
        assertTrue(steps.isEmpty())
    }
}
