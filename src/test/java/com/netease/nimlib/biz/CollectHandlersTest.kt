/*
 * Checks how collect answers are handled. Each request gets a V1 Transaction or a V2Transaction as
 * its context and is sent through BizManager. The test Server then answers it, and the test checks
 * the typed result and whatever MsgDBHelper has kept. Server.restore runs after the test.
 */
package com.netease.nimlib.biz

import com.netease.nimlib.biz.Server.Companion.packet
import com.netease.nimlib.biz.request.BaseRequest
import com.netease.nimlib.biz.request.ext.QueryCollectRequest
import com.netease.nimlib.ipc.Transaction
import com.netease.nimlib.push.packet.pack.PushPacket
import com.netease.nimlib.sdk.v2.message.V2NIMCollection
import com.netease.nimlib.session.CollectInfoPage
import com.netease.nimlib.session.MsgDBHelper
import com.netease.nimlib.v2.ipc.V2Transaction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollectHandlersTest {
    @After
    fun end() = Server.restore()


    /**
     * A request with ids 7 and 26 and no packet. The answers below are sent with the same two
     * numbers and are tied to it through the request argument.
     */
    private fun add() = object : BaseRequest() {
        override fun getServiceId(): Byte = 7
        override fun getCommandId(): Byte = 26
        override fun packRequest(): PushPacket? = null
    }

    /**
     * The context is set before the request is sent, so whatever answers it later can put its
     * result or code on that transaction.
     */
    private fun <T : BaseRequest> send(request: T, tx: Transaction): T {
        request.requestContext = tx
        BizManager.getInstance().send(request)
        return request
    }

    @Test
    fun collectAnswersAreKeptAndReachTheCallerAsV1OrV2Models() {
        val server = Server()
        // a V2 add: the item is kept and answered as a V2 model
        val v2 = V2Transaction()
        val added = send(add(), v2)
        server.send(7, 26, packet(1 to 501, 2 to 1, 3 to "data", 6 to 10, 7 to 10), request = added)
        // For a V2 context, the numeric id 501 comes back as the string "501" in a
        // V2NIMCollection.
        assertEquals("501", (v2.result as V2NIMCollection).collectionId)
        assertEquals("data", MsgDBHelper.queryCollectInfo(501).data)

        // a V1 page not to be saved: answered as a CollectInfoPage with the total, nothing kept
        val v1 = Transaction()
        val query = send(QueryCollectRequest(0, 10, false, false), v1)
        server.send(7, 29, packet(1 to 7), list = listOf(packet(1 to 601, 3 to "p")), request = query)
        val page = v1.result as CollectInfoPage
        // The total, 7, comes from the answer's own packet; the ids come from its list entries.
        assertEquals(7 to listOf(601L), page.total to page.collectList.map { it.id })
        assertNull(MsgDBHelper.queryCollectInfo(601))

        // a failed add keeps nothing and answers its code
        val failed = V2Transaction()
        val failedAdd = send(add(), failed)
        // Answered with code 500: the code reaches the transaction, and id 502 is never stored.
        server.send(7, 26, packet(1 to 502), code = 500, request = failedAdd)
        assertEquals(500, failed.resultCode)
        assertNull(MsgDBHelper.queryCollectInfo(502))
    }
}
