/*
 * Drives signalling answers and pushes from the test Server into the SDK's handlers. It then
 * checks what ends up in ChannelCache and what the V1 observer and the V2 listener receive. Both
 * are registered in init and removed in tearDown, along with Server.restore. A request is answered
 * by passing it as the request argument of Server.send; a send without a request is a push. attach
 * builds the JSON text that the pushes carry.
 */
package com.netease.nimlib.avsignalling

import com.netease.nimlib.avsignalling.cache.ChannelCache
import com.netease.nimlib.avsignalling.observer.SignallingObserverNotifier
import com.netease.nimlib.avsignalling.request.ChannelRequest
import com.netease.nimlib.biz.Server
import com.netease.nimlib.biz.Server.Companion.packet
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent
import com.netease.nimlib.sdk.avsignalling.event.InviteAckEvent
import com.netease.nimlib.sdk.avsignalling.event.SyncChannelListEvent
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo
import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo
import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingEvent
import com.netease.nimlib.v2.signalling.observer.V2SignallingNotifier
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignallingHandlersTest {

    /**
     * One list per kind of callback, so tests can check both counts and order.
     */
    private val online = mutableListOf<ChannelCommonEvent>()
    private val offline = mutableListOf<ChannelCommonEvent>()
    private val acks = mutableListOf<InviteAckEvent>()
    private val synced = mutableListOf<SyncChannelListEvent>()
    private val v2 = mutableListOf<V2NIMSignallingEvent>()
    private val observer = object : SignallingObserverNotifier.Observer {
        override fun onOnlineEvent(event: ChannelCommonEvent) { online += event }
        override fun onOfflineEvents(events: List<ChannelCommonEvent>) { offline += events }
        override fun onMultiClientInviteAck(event: InviteAckEvent) { acks += event }
        override fun onSyncChannels(events: List<SyncChannelListEvent>) { synced += events }
    }
    private val listener = object : V2SignallingNotifier.Listener {
        override fun onOnlineEvent(event: V2NIMSignallingEvent) { v2 += event }
    }

    /**
     * Registered at construction. JUnit builds a new instance for each test, so each test starts
     * with empty lists, and tearDown removes exactly these observers.
     */
    init {
        SignallingObserverNotifier.observe(observer, true)
        V2SignallingNotifier.addListener(listener)
    }

    @After
    fun tearDown() {
        SignallingObserverNotifier.observe(observer, false)
        V2SignallingNotifier.removeListener(listener)
        Server.restore()
    }

    /**
     * For example, attach(2, "c1", "bob", 10, "uid" to 8) gives a JSON object with type 2,
     * channelId c1, from bob, time 10 and uid 8.
     */
    private fun attach(type: Int, channel: String, from: String, time: Long, vararg more: Pair<String, Any>) =
        JSONObject(mapOf("type" to type, "channelId" to channel, "from" to from, "time" to time) + more).toString()

    @Test
    fun channelAnswersFillTheCacheAndPushesReachTheObservers() {
        val server = Server()
        val create = ChannelRequest(1, null, packet(2 to "room"))
        val created = server.request(create)
        // The answer's packet becomes the request's ChannelBaseInfo, with channel id c1.
        server.send(15, 1, packet(1 to "c1", 2 to "room", 4 to "me"), request = create)
        assertEquals("c1", (created.result as ChannelBaseInfo).channelId)

        val join = ChannelRequest(4, "c1", packet())
        val joined = server.request(join)
        // The members in the answer's list end up both in the result and in the cached channel.
        server.send(15, 4, packet(1 to "c1", 2 to "room"), list = listOf(packet(1 to "me", 2 to 7)), request = join)
        assertEquals(listOf("me"), (joined.result as ChannelFullInfo).members.map { it.accountId })
        assertEquals(listOf("me"), ChannelCache.getInstance().getChannel("c1").members.map { it.accountId })

        // A type-2 push adds bob after me in the cached members and reaches the V1 observer and
        // the V2 listener once each.
        server.send(15, 20, packet(0x13 to attach(2, "c1", "bob", 10, "uid" to 8)))
        assertEquals(listOf("me", "bob"), ChannelCache.getInstance().getChannel("c1").members.map { it.accountId })
        assertEquals("bob", online.single().fromAccountId)
        assertEquals("c1", v2.single().channelId)
        server.send(15, 20, packet(0x13 to attach(99, "c1", "eve", 11)))
        assertEquals("an unknown event type reaches nobody", 1, online.size)

        val delay = ChannelRequest(2, "c1", packet())
        val delayed = server.request(delay)
        // The error code becomes the request's result code, and the channel is removed from the
        // cache.
        server.send(15, 2, code = 10406, request = delay)
        assertEquals(10406, delayed.resultCode)
        assertNull("not in the channel any more: dropped from the cache", ChannelCache.getInstance().getChannel("c1"))
    }

    @Test
    fun offlineEventsAreAckedAndDeliveredInTimeOrder() {
        val server = Server()
        // an event thirty days after the others still comes last
        server.send(15, 22, list = listOf(
            packet(0x13 to attach(7, "c2", "next month", 30L * 24 * 3600 * 1000), 0x16 to 504),
            packet(0x13 to attach(7, "c2", "late", 30), 0x16 to 502),
            packet(0x13 to "not json", 0x16 to 503),
            packet(0x13 to attach(2, "c2", "early", 20), 0x16 to 501),
        ))
        // The batch is acknowledged right away with one packet. It carries the ids of the entries
        // that parsed, joined by commas in the order they arrived: "504,502,501" leaves out 503,
        // whose attachment is "not json".
        val (header, body) = server.sent.last()
        assertEquals(15 to 11, header.serviceId.toInt() to header.commandId.toInt())
        assertEquals("504,502,501", body.getString(1))
        // Delivered sorted by time: 20, then 30, then thirty days in milliseconds, whatever order
        // they arrived in.
        assertEquals(listOf("early", "late", "next month"), offline.map { it.fromAccountId })

        // The "to" field of the attachment becomes the ack's toAccount.
        server.send(15, 21, packet(0x13 to attach(6, "c2", "bob", 40, "to" to "me")))
        server.send(15, 21, packet(0x13 to attach(2, "c2", "bob", 41)))
        assertEquals("only invite acks are synced", listOf("me"), acks.map { it.toAccount })

        // A sync entry carries the channel as its attachment and the members as a JSON array, and
        // member "me" is then found in the cache for c3.
        server.send(15, 23, list = listOf(packet(0x13 to attach(0, "c3", "", 0), 0x14 to """[{"account":"me","uid":1}]""")))
        assertEquals("c3", synced.single().channelFullInfo.channelId)
        assertTrue(ChannelCache.getInstance().getChannel("c3").members.any { it.accountId == "me" })
    }
}
