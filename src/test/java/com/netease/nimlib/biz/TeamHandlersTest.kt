/*
 * Drives team answers and pushes through the Server helper, and checks what reaches callers,
 * CommandDispatcher observers and the team member store. Each test builds a Server and calls
 * server.request to get a handle. It then feeds the matching answer with server.send, naming the
 * same request so the handle finishes, and reads done, result and resultCode from it. A non-zero
 * code must finish the handle with that code and leave observers untold. Server.restore runs after
 * every test.
 */
package com.netease.nimlib.biz

import com.netease.nimlib.biz.Server.Companion.ME
import com.netease.nimlib.biz.Server.Companion.packet
import com.netease.nimlib.biz.request.BaseRequest
import com.netease.nimlib.biz.request.team.TeamCommandRequest
import com.netease.nimlib.biz.request.team.TeamMemberRequest
import com.netease.nimlib.biz.response.Response
import com.netease.nimlib.push.packet.pack.PushPacket
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.netease.nimlib.session.IMMessageImpl
import com.netease.nimlib.team.TeamDBHelper
import com.netease.nimlib.team.TeamMember
import com.netease.nimlib.v2.dispatch.CommandDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TeamHandlersTest {

    @After
    fun end() = Server.restore()

    /**
     * Builds a request that carries only a service id and a command id, each cut to a byte, and
     * packs no body. It is used for answers that have no request class of their own.
     */
    private fun request(sid: Int, cid: Int) = object : BaseRequest() {
        override fun getServiceId() = sid.toByte()
        override fun getCommandId() = cid.toByte()
        override fun packRequest(): PushPacket? = null
    }

    @Test
    fun teamCommandAnswersReachTheCallerAndTheCommandObservers() {
        val server = Server()
        val commands = mutableListOf<PushPacket>()
        // Collects every packet the dispatcher hands to observers, so the refusal can be checked
        // by count; the finally removes it so later tests see no extra observer.
        val observer = CommandDispatcher.Observer { p, _ -> commands += p }
        CommandDispatcher.addObserver(observer)
        try {
            val update = TeamCommandRequest(5, packet(1 to "t1", 5 to "new name"))
            val answer = server.request(update)
            // The update leaves with service id 8, the same service id its answer comes back on
            // below.
            assertEquals(8.toByte(), server.sent.last().first.serviceId)
            server.send(8, 5, request = update)
            assertTrue(answer.done)
            assertEquals("t1", commands.single().getString(1))
            // Field 3 holds ME, which neither the request packet (fields 1 and 5) nor the empty
            // answer set.
            assertEquals(ME, commands.single().getString(3))

            val refused = TeamCommandRequest(5, packet(1 to "t1"))
            val refusal = server.request(refused)
            // Code 803 finishes the handle with that code, and the count staying at 1 shows the
            // refused command reached no observer.
            server.send(8, 5, code = 803, request = refused)
            assertTrue(refusal.done)
            assertEquals(803, refusal.resultCode)
            assertEquals("a refused command reaches no observer", 1, commands.size)
        } finally {
            CommandDispatcher.removeObserver(observer)
        }
    }

    @Test
    fun memberQueryAndHistoryAnswerFromTheCacheAndTheMessages() {
        val server = Server()
        // The answer sent below carries no member list, so the members asserted come from these
        // two saved rows.
        TeamDBHelper.saveTeamMember(TeamMember("t2", "owner"))
        TeamDBHelper.saveTeamMember(TeamMember("t2", ME))
        val query = TeamMemberRequest("t2", "owner", false)
        val members = server.request(query)
        server.send(8, 14, request = query)
        @Suppress("UNCHECKED_CAST")
        val list = members.result as List<TeamMember>
        // The owner comes back typed Owner and ME typed Normal, in the order they were saved.
        assertEquals(listOf("owner" to TeamMemberType.Owner, ME to TeamMemberType.Normal), list.map { it.account to it.type })

        val failedQuery = TeamMemberRequest("t2", "owner", false)
        val failed = server.request(failedQuery)
        // With code 404 the handle gets that code and a null result, so a caller must check
        // resultCode before casting result.
        server.send(8, 14, code = 404, request = failedQuery)
        assertEquals(404, failed.resultCode)
        assertNull(failed.result)

        val history = request(8, 23)
        val messages = server.request(history)
        // The first packet is complete, and field 11 is read back as uuid and field 12 as
        // serverId. The second holds only field 9, and the one-element result shows it is dropped.
        server.send(8, 23, list = listOf(
            packet(0 to 0, 1 to 1, 2 to "t2", 3 to "owner", 7 to 1000, 9 to "hi", 11 to "u1", 12 to 77),
            packet(9 to "no client id"),
        ), request = history)
        @Suppress("UNCHECKED_CAST")
        val msgs = messages.result as List<IMMessageImpl>
        assertEquals(listOf("u1"), msgs.map { it.uuid })
        assertEquals("t2", msgs[0].sessionId)
        assertEquals(77L, msgs[0].serverId)
    }

    @Test
    fun anAnswerWithAnUnknownCommandIdFinishesItsRequestUnhandled() {
        val server = Server()
        val unknown = request(8, 99)
        val answer = server.request(unknown)
        // Command 99 has no handler, yet the handle still finishes, with the raw Response whose
        // packet holds field 1.
        server.send(8, 99, packet(1 to "x"), request = unknown)
        assertTrue(answer.done)
        assertEquals("x", (answer.result as Response).packet.getString(1))
        // A push on unknown service 99 with no request must pass without throwing; nothing is
        // asserted after it.
        server.send(99, 1, packet(1 to "nobody takes a push of an unknown service"))
    }
}
