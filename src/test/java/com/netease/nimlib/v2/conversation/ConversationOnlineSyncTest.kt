package com.netease.nimlib.v2.conversation

import app.ns.DartSide
import com.netease.nimlib.push.packet.PacketHeader
import com.netease.nimlib.push.packet.pack.PushPacket
import com.netease.nimlib.v2.conversation.cache.V2ConversationDBHelper
import com.netease.nimlib.v2.conversation.util.ConversationOnlineSync
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The conversation online sync a message's property carries (tags 51 and 52), after the SDK's start. */
@RunWith(RobolectricTestRunner::class)
class ConversationOnlineSyncTest {

    private fun property(time: Long, data: String?) = PushPacket().put(7, time).put(51, "{\"1\":\"2\"}").also { p -> data?.let { p.put(52, it) } }

    private fun stored() = V2ConversationDBHelper.getInstance().querySyncData("os-ann|1|os-bob")

    @Test
    fun onlineSyncOfAMessageReachesTheConversationsStoredData() {
        DartSide()
        // dispatched as a sync notify (28/21) through the registry to its handler; tag 5 takes the message's time
        ConversationOnlineSync.dispatchOnlineSync(PacketHeader(7, 2), property(1700000000000L, "{\"1\":\"os-ann|1|os-bob\",\"3\":\"5\"}"))
        assertEquals("5", stored().getString(3))
        assertEquals("1700000000000", stored().getString(5))
        // handled on the caller's thread (a notification message): put over the stored fields
        ConversationOnlineSync.processOnlineSync(PacketHeader(8, 3), property(1L, "{\"1\":\"os-ann|1|os-bob\",\"3\":\"6\",\"5\":\"99\"}"))
        assertEquals("6", stored().getString(3))
        assertEquals("99", stored().getString(5))
        // a header that carries no online sync, or a property without a notify, changes nothing
        ConversationOnlineSync.dispatchOnlineSync(PacketHeader(7, 3), property(2L, "{\"1\":\"os-ann|1|os-bob\",\"3\":\"7\"}"))
        ConversationOnlineSync.processOnlineSync(PacketHeader(7, 2), PushPacket().put(52, "{\"1\":\"os-ann|1|os-bob\",\"3\":\"8\"}"))
        assertEquals("6", stored().getString(3))
    }
}
