/*
 * Drives the SDK's message pin handling end to end through the fake Server. A V2 pin request is
 * sent over the captured link and answered. The server then pushes an unpin and a pin, and answers
 * a session sync with a list of pins. Each step is checked against the pin store read through
 * MsgDBHelper and against a NotificationCenter observer that records V1 removals and V2 pin
 * changes. Server replaces the SDK's account and link for the whole JVM, so end() restores them
 * after each test.
 */
package com.netease.nimlib.biz

import com.netease.nimlib.biz.Server.Companion.packet
import com.netease.nimlib.biz.request.BaseRequest
import com.netease.nimlib.biz.request.ext.AddMsgPinRequest
import com.netease.nimlib.biz.request.ext.SyncMsgPinRequest
import com.netease.nimlib.ipc.NotificationCenter
import com.netease.nimlib.ipc.Transaction
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.MessageKey
import com.netease.nimlib.sdk.v2.message.V2NIMMessagePin
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessagePinState
import com.netease.nimlib.session.MsgDBHelper
import com.netease.nimlib.session.MsgPinRecord
import com.netease.nimlib.v2.ipc.V2Transaction
import com.netease.nimlib.v2.message.model.MessagePinNotificationImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MsgPinHandlersTest {
    @After
    fun end() = Server.restore()


    /**
     * Sets the transaction as the request's context before BizManager sends it. The answer
     * Server.send later addresses to this request's serial then finishes that transaction. The
     * request is returned so it can be passed straight to Server.send's request argument.
     */
    private fun <T : BaseRequest> send(request: T, tx: Transaction): T {
        request.requestContext = tx
        BizManager.getInstance().send(request)
        return request
    }

    /** A pin of the message [uuid] from "peer" to this account, as the server sends it. */
    private fun pin(uuid: String, updateTime: Long) =
        packet(1 to 0, 2 to "peer", 3 to Server.ME, 4 to 1, 5 to 9, 6 to uuid, 7 to "peer", 8 to "x", 9 to 1, 10 to updateTime)

    @Test
    fun pinsAreKeptAndToldAndASyncReplacesTheSessionsPins() {
        val server = Server()
        // Text of each V1 removal callback, in arrival order.
        val v1 = mutableListOf<String>()
        // Every V2 pin notification, in arrival order, so single() below also proves only one
        // arrived.
        val v2 = mutableListOf<MessagePinNotificationImpl>()
        val observer = object : NotificationCenter.Observer {
            override fun onPinRemoved(pin: MsgPinRecord) {
                v1 += "removed " + pin.key.uuid
            }

            override fun onV2PinChanged(notification: MessagePinNotificationImpl) {
                v2 += notification
            }
        }
        // Registered before any packet is sent and removed in finally, so a failing assertion
        // can't leave this observer on the shared NotificationCenter for later tests.
        NotificationCenter.addObserver(observer)
        try {
            // this client pins through the V2 API: kept, answered, told as pinned
            val key = MessageKey(SessionTypeEnum.P2P, "peer", Server.ME, 1, 9, "m1")
            val tx = V2Transaction()
            // The answer carries 500 in field 1 and this request's serial; the test expects that
            // 500 as the stored pin's update time and code 200 on the transaction.
            server.send(23, 15, packet(1 to 500), request = send(AddMsgPinRequest(key, "ext"), tx))
            assertEquals(200, tx.resultCode)
            assertEquals(500L, MsgDBHelper.queryMsgPin("m1", "peer").pin.updateTime)
            assertEquals(V2NIMMessagePinState.V2NIM_MESSAGE_PIN_STEATE_PINNED, v2.single().pinState)

            // the other side unpins it: dropped and told
            server.send(23, 20, pin("m1", 600))
            // The push of pin("m1", 600) has no request, so it goes out as a push; afterwards the
            // pin is gone from the store and the V1 observer saw exactly one removal.
            assertNull(MsgDBHelper.queryMsgPin("m1", "peer"))
            assertEquals(listOf("removed m1"), v1)

            // a changed sync replaces the session's pins; V2 gets them newest first
            server.send(23, 18, pin("m-old", 100))
            // m-old was stored just before by a push, so the sync can be seen replacing the
            // session's pins rather than adding to them.
            val sync = V2Transaction()
            // The answer has 700 and 1 in fields 1 and 2 and carries two pins as a list.
            server.send(23, 21, packet(1 to 700, 2 to 1), list = listOf(pin("m2", 200), pin("m3", 300)),
                request = send(SyncMsgPinRequest(0, "peer", 0), sync))
            @Suppress("UNCHECKED_CAST")
            assertEquals(listOf("m3", "m2"), (sync.result as List<V2NIMMessagePin>).map { it.messageRefer.messageClientId })
            // m-old is not in the sync's list, so it is dropped from the store.
            assertNull(MsgDBHelper.queryMsgPin("m-old", "peer"))
            assertEquals(200L, MsgDBHelper.queryMsgPin("m2", "peer").pin.updateTime)
        } finally {
            NotificationCenter.removeObserver(observer)
        }
    }
}
