/*
 * Checks the SDK's receipt handling through the fake Server. It covers a SendResult request
 * answered by the server, and pushed receipts, both single and in batches. Results are read from
 * ReceiptCache and from an EventDispatcher observer. Server swaps the SDK's account and link, so
 * end() restores them after each test.
 */
package com.netease.nimlib.biz

import com.netease.nimlib.biz.Server.Companion.packet
import com.netease.nimlib.biz.request.message.SendResult
import com.netease.nimlib.sdk.msg.model.MessageReceipt
import com.netease.nimlib.session.IMMessageImpl
import com.netease.nimlib.session.MsgDBHelper
import com.netease.nimlib.session.ReceiptCache
import com.netease.nimlib.task.EventDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReceiptHandlersTest {

    @After
    fun end() = Server.restore()

    @Test
    fun aSentReceiptIsKeptAtTheEarlierOfItsTimeAndTheServersAck() {
        val server = Server()
        val send = SendResult("peer-1", 1000)
        // request() makes an Answer the request's context, so done and resultCode show what the
        // SDK did with the reply.
        val answer = server.request(send)
        server.send(7, 11, packet(1 to 900), request = send)
        assertTrue(answer.done)
        // The request asked for 1000 and the server acked 900; the cache keeps 900, the earlier of
        // the two.
        assertEquals(900L, ReceiptCache.getInstance().getSentReceiptTime("peer-1"))

        val refused = SendResult("peer-2", 1000)
        val refusal = server.request(refused)
        // The same kind of send, now answered with code 500: the code reaches the context and
        // nothing is cached, so the lookup gives 0.
        server.send(7, 11, packet(1 to 900), code = 500, request = refused)
        assertEquals(500, refusal.resultCode)
        assertEquals(0L, ReceiptCache.getInstance().getSentReceiptTime("peer-2"))
    }

    @Test
    fun onlyNewerReceiptsReachTheObservers() {
        val server = Server()
        val seen = mutableListOf<List<MessageReceipt>>()
        val observer = object : EventDispatcher.Observer {
            override fun onMessageReceipts(receipts: List<MessageReceipt>) {
                seen += receipts
            }
        }
        EventDispatcher.addObserver(observer)
        try {
            // Stores m-1200 with time 1200, so the receipt naming it is expected to report 1200
            // rather than its own 1000.
            MsgDBHelper.saveMessages(listOf(IMMessageImpl().apply { uuid = "m-1200"; time = 1200 }))
            server.send(7, 12, packet(1 to "peer-a", 2 to 1000, 3 to "m-1200"))
            // 900 is older than the 1000 already seen for peer-a, so no observer call is expected.
            server.send(7, 12, packet(1 to "peer-a", 2 to 900))
            // A batch: peer-a at 1100 beats 1000, and of peer-b's 700 and 800 only the later 800
            // is expected; the whole batch reaches the observers as one list.
            server.send(7, 13, packet(1 to 50), list = listOf(
                packet(1 to "peer-a", 2 to 1100, 4 to 1100),
                packet(1 to "peer-b", 2 to 700),
                packet(1 to "peer-b", 2 to 800),
            ))
            // 750 is below peer-b's 800, so this batch adds nothing to seen.
            server.send(7, 13, packet(1 to 60), list = listOf(packet(1 to "peer-b", 2 to 750)))
            assertEquals(listOf(
                listOf("peer-a" to 1200L),
                listOf("peer-a" to 1100L, "peer-b" to 800L),
            ), seen.map { l -> l.map { it.sessionId to it.time } })
        } finally {
            EventDispatcher.removeObserver(observer)
        }
    }
}
