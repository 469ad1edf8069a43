/*
 * Logs the SDK in over QUIC to an ImServer reached through a QuicEndpoint, both started once for
 * the class, and checks how the link behaves. Setup sets the link-next A/B flag to 2, points LBS
 * at the endpoint, clears its domain verification and refetches addresses. Teardown logs out,
 * waits for LOGOUT and sets the flag back to 1. The tests cover requests and pushes, reconnects
 * with ticket resumption and with a full handshake, path migration, a failed certificate check,
 * link metrics on close, and two direct transport failures. Results are read from the endpoint's
 * handshake and migration records and from ApmEventManager events.
 */
package com.netease.nimlib.net.quic

import android.os.Looper
import app.ns.DartSide
import com.netease.nimlib.SdkConfig
import com.netease.nimlib.abtest.ABTestConfigHelper
import com.netease.nimlib.apm.event.ApmEventManager
import com.netease.nimlib.biz.BizManager
import com.netease.nimlib.biz.ConfigStore
import com.netease.nimlib.biz.request.BaseRequest
import com.netease.nimlib.biz.response.ResponseParser.RawResponse
import com.netease.nimlib.net.channel.core.Channel
import com.netease.nimlib.net.transport.core.TransportFuture
import com.netease.nimlib.net.transport.core.TransportHandler
import com.netease.nimlib.push.net.lbs.LbsManager
import com.netease.nimlib.push.packet.pack.PushPacket
import com.netease.nimlib.push.quic.QuicLinkAddress
import com.netease.nimlib.quic.QuicClient
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus
import com.netease.nimlib.sdk.v2.auth.option.V2NIMLoginOption
import com.netease.nimlib.task.RequestContext
import com.netease.nimlib.v2.login.IMLoginStateMachine
import com.netease.nimlib.v2.login.LoginServiceImpl
import imserver.ImServer
import imserver.QuicEndpoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList

/** The IM link over QUIC, switched on by the A/B config, from the SDK's login against the loopback stand-ins. */
@RunWith(RobolectricTestRunner::class)
class QuicLinkTest {
    companion object {
        /**
         * Five accounts, one per test, each with the password t- plus its name, as login() sends.
         */
        val server = ImServer(mapOf("qa" to "t-qa", "qb" to "t-qb", "qc" to "t-qc", "qd" to "t-qd", "qe" to "t-qe")).also { it.start() }
        val quic = QuicEndpoint(server).also { it.start() }
    }

    private lateinit var service: LoginServiceImpl

    @Before
    fun start() {
        DartSide()
        ABTestConfigHelper.createEditor(ConfigStore.StoreEditor()).setLinkNextAndroidEnabled(2)
        SdkConfig.getOptions().serverConfig.lbs = quic.lbsUrl()
        quic.verifyDomain = null
        // Refetches addresses after the LBS URL and verify domain change.
        LbsManager.getInstance().requestAddress()
        service = LoginServiceImpl.getInstance()
        // Resets the reconnect delay provider, which the reconnect test sets to zero delay.
        service.setReconnectDelayProvider(null)
    }

    @After
    fun end() {
        service.logout(null, null)
        await { service.loginStatus == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT }
        ABTestConfigHelper.createEditor(ConfigStore.StoreEditor()).setLinkNextAndroidEnabled(1)
    }

    /**
     * Polls done, idling the main looper 20 ms and sleeping 20 ms each round, and fails after
     * timeoutMs of wall clock.
     */
    private fun await(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * Extra maps of the APM events recorded under name; tests take the last one or search for any.
     */
    private fun events(name: String) = ApmEventManager.getInstance().getEvents(name).map { it.extra }

    private fun login(account: String, option: V2NIMLoginOption? = null) {
        var ok = false
        service.login(account, "t-$account", option, { ok = true }, null)
        await { ok }
    }

    /**
     * Request on service 99, command 1, with text in field 1; the first test expects the answer's
     * field 1 to equal it.
     */
    private class Echo(val text: String) : BaseRequest() {
        override fun getServiceId(): Byte = 99
        override fun getCommandId(): Byte = 1
        override fun packRequest(): PushPacket = PushPacket().put(1, text)
    }

    @Test
    fun logsInOverQuicAndSendsAndReceivesPacketsThroughTheCodec() {
        val before = quic.handshakes.size
        login("qa")
        assertEquals(before + 1, quic.handshakes.size)
        assertEquals(listOf("qa"), server.loggedIn())

        // a request and its answer, longer than one stream read
        val text = "x".repeat(20_000)
        var answer: String? = null
        // onFinish reads field 1 from the Response result once the answer arrives.
        BizManager.getInstance().send(Echo(text).apply {
            requestContext = object : RequestContext() {
                override fun onFinish() {
                    answer = (result as com.netease.nimlib.biz.response.Response).packet.getString(1)
                }
            }
        })
        await { answer != null }
        assertEquals(text, answer)

        // a push
        val pushed = CopyOnWriteArrayList<String>()
        // Records a push on service 98 and returns whether the packet was one.
        val dispatcher = BizManager.Dispatcher { raw: RawResponse, _ ->
            if (raw.header.serviceId.toInt() == 98) pushed.add(PushPacket().also { raw.body.unpack(it) }.getString(1))
            raw.header.serviceId.toInt() == 98
        }
        BizManager.getInstance().addDispatcher(dispatcher)
        assertTrue(server.push("qa", 98, 1, PushPacket().put(1, "hello")))
        await { pushed == listOf("hello") }
        BizManager.getInstance().removeDispatcher(dispatcher)
    }

    @Test
    fun aBrokenLinkReconnectsResumingWithTheCachedTicketAndAForgottenOneFallsBackToAFullHandshake() {
        service.setReconnectDelayProvider { 0 }
        login("qb")
        // Resume results without the received and supplied entries, so the last entry is the
        // outcome of the latest reconnect.
        val resumes = { events("quic_session_resume").map { it["result"] }.filter { it != "received" && it != "supplied" } }
        val before = quic.handshakes.size
        // dropAll cuts the link; with zero delay the SDK reconnects, which shows as one more
        // handshake and qb logged in again.
        server.dropAll()
        await { quic.handshakes.size == before + 1 && "qb" in server.loggedIn() }
        // A handshake record ends with its mode after a space; resumed means the cached ticket was
        // used.
        assertEquals("resumed", quic.handshakes.last().substringAfter(' '))
        assertEquals("resumed", resumes().last())

        // Once the endpoint forgets its tickets, the next reconnect needs a full handshake and the
        // resume result is fallback.
        quic.forgetTickets()
        server.dropAll()
        await { quic.handshakes.size == before + 2 && "qb" in server.loggedIn() }
        assertEquals("full", quic.handshakes.last().substringAfter(' '))
        assertEquals("fallback", resumes().last())
    }

    @Test
    fun aNetworkChangeMovesTheLinkToANewPathAndKeepsTheLogin() {
        login("qc")
        val handshakes = quic.handshakes.size
        val migrations = quic.migrations.size
        // the network keeper's callback on a network change (its monitor listens on the first test's application)
        val machine = LoginServiceImpl::class.java.getDeclaredField("machine").apply { isAccessible = true }.get(service) as IMLoginStateMachine
        assertTrue(machine.migrateQuic())
        await { quic.migrations.size == migrations + 1 && events("quic_path_state").lastOrNull()?.get("result") == "success" }
        await { events("quic_path_probe").any { it["result"] == "dispatched" } }
        assertEquals("accepted", events("quic_path_migration_dispatch").last()["result"])
        // An unchanged handshake count shows the link moved path without a new handshake; login
        // stays LOGINED and a push still arrives.
        assertEquals(handshakes, quic.handshakes.size)
        assertEquals(V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED, service.loginStatus)
        val pushed = CopyOnWriteArrayList<Int>()
        val dispatcher = BizManager.Dispatcher { raw: RawResponse, _ -> (raw.header.serviceId.toInt() == 97).also { if (it) pushed.add(1) } }
        BizManager.getInstance().addDispatcher(dispatcher)
        assertTrue(server.push("qc", 97, 1, PushPacket().put(1, "after")))
        await { pushed.isNotEmpty() }
        BizManager.getInstance().removeDispatcher(dispatcher)
    }

    @Test
    fun aFailedCertificateCheckIsRefusedAndLoginFallsBackToTcp() {
        // The endpoint now verifies against localhost, and the addresses are refetched, so the
        // handshake carries that name and the client's check rejects it.
        quic.verifyDomain = "localhost"
        LbsManager.getInstance().requestAddress()
        val before = quic.handshakes.size
        login("qd", V2NIMLoginOption().apply { retryCount = 2 })
        // The handshake record starts with the verify name and a space.
        assertTrue(quic.handshakes[before].startsWith("localhost "))
        val verify = events("quic_security_verify").last()
        assertEquals("failure", verify["result"])
        assertEquals("trust_rejected", verify["failure_class"])
        assertEquals("peer", verify["verify_mode"])
        // Despite the rejected check, login with retryCount 2 still ends with qd logged in.
        assertEquals(listOf("qd"), server.loggedIn())
    }

    @Test
    fun closingTheLinkEndsTheSessionAndRecordsTheLinkMetrics() {
        login("qe")
        service.logout(null, null)
        await { server.loggedIn().isEmpty() }
        await { events("nim_sdk_link_metrics").any { it["event"] == "connection_end" } }
        val metrics = events("nim_sdk_link_metrics").map { it["event"] }
        assertTrue(metrics.containsAll(listOf("connect_ready", "connect_outcome", "connection_end")))
        // Close events are optional; any that exist must name QUIC as the link type.
        assertTrue(events("quic_path_migration_close").isEmpty() || events("quic_path_migration_close").all { it["link_type"] == "QUIC" })
    }

    @Test
    fun aWriteWithNoConnectionIdFailsItsPromise() {
        val promise = TransportFuture()
        // A connection built from nulls and a fresh QuicClient has no connection id, so
        // writeAndFlush fails the promise at once with an IOException.
        QuicConnection(null, null, QuicClient(), null, null, null).writeAndFlush(ByteBuffer.wrap(byteArrayOf(1)), promise)
        assertTrue(promise.isDone)
        assertTrue(promise.cause() is IOException)
    }

    @Test
    fun aRefusedConnectionFailsTheConnectWithASocketError() {
        // Opens and closes a socket on a free port, leaving a port that nothing listens on.
        val port = ServerSocket(0).use { it.localPort }
        val failures = CopyOnWriteArrayList<Throwable>()
        val handler = object : TransportHandler {
            override fun channelActive(channel: Channel) {}
            override fun channelInactive(channel: Channel) {}
            override fun channelRead(channel: Channel, msg: Any) {}
            override fun channelReadComplete(channel: Channel) {}
            override fun exceptionCaught(channel: Channel, cause: Throwable) { failures.add(cause) }
        }
        val factory = QuicConnectionFactory().setHandler(handler)
        val future = factory.createConnection(QuicLinkAddress("127.0.0.1:$port"), object : ConnectionEventListener {
            override fun onOpenEvent(quicConnId: Int) {}
        })
        // await gives null when the connect fails within 10 s; the handler gets exactly one
        // QuicChannelException whose message starts with SOCKET_OPEN_ERROR(3), and the future
        // holds a cause.
        assertEquals(null, future.await(10000))
        assertTrue(failures.single() is QuicChannelException)
        assertTrue(failures.single().message!!.startsWith("SOCKET_OPEN_ERROR(3)"))
        assertFalse(future.cause() == null)
        factory.close()
    }
}
