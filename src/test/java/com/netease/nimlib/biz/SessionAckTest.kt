/*
 * Checks that SessionAckHandler acks sessions in batches, sending the next batch only after the
 * previous one is answered. It also checks that the caller's context finishes once every batch is
 * done. The fake Server keeps each sent request, so the test can answer it by its serial.
 */
package com.netease.nimlib.biz

import com.netease.nimlib.biz.Server.Companion.packet
import com.netease.nimlib.biz.request.BaseRequest
import com.netease.nimlib.biz.service.SessionAckHandler
import com.netease.nimlib.push.packet.pack.PushPacket
import com.netease.nimlib.sdk.msg.model.SessionAckInfo
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionAckTest {
    @After
    fun end() = Server.restore()


    /** The server's answer to the request it got last, with that request's serial. */
    private fun answerLast(server: Server, code: Int, acked: List<PushPacket>) {
        // Reads the header of the last request the link kept. A BaseRequest copying its ids and
        // serial lets Server.send address the answer to that request.
        val (header, _) = server.sent.last()
        val request = object : BaseRequest() {
            override fun getServiceId() = header.serviceId
            override fun getCommandId() = header.commandId
            override fun packRequest(): PushPacket? = null
        }
        request.header.serialId = header.serialId
        server.send(7, 30, packet(1 to "detail"), list = acked, code = code, request = request)
    }

    @Test
    fun sessionsAreAckedBatchByBatchAndAllAckedReachTheCaller() {
        val server = Server()
        // Twelve sessions, s0 to s11 with times 1000 to 1011, make one full batch of ten and a
        // second batch of two.
        val sessions = (0 until 12).map { packet(1 to 0, 2 to "s$it", 3 to 1000 + it) }
        val answer = Server.Answer()
        SessionAckHandler().ack(sessions, answer)

        // one batch at a time: the second goes only once the first is answered
        assertEquals(1, server.sent.size)
        // Field 1 of each ack request is a JSON array with one entry per session.
        assertEquals(10, JSONArray(server.sent[0].second.getString(1)).length())
        answerLast(server, 200, sessions.take(10))
        assertFalse(answer.done)
        assertEquals(2, server.sent.size)
        // The second batch starts at s10, the eleventh session, whose id sits at index 1 of its
        // entry.
        assertEquals("s10", JSONArray(server.sent[1].second.getString(1)).getJSONArray(0).getString(1))

        // a failed batch counts its own sessions
        answerLast(server, 500, listOf())
        // The second batch failed with 500 and acked nothing, yet the context finishes and its
        // result lists all twelve sessions in order.
        assertTrue(answer.done)
        @Suppress("UNCHECKED_CAST")
        assertEquals(sessions.map { it.getString(2) }, (answer.result as List<SessionAckInfo>).map { it.sessionId })
    }
}
