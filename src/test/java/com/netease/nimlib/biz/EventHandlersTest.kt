/*
 * Checks the event handlers. Status pushes sent by the test Server must reach both EventDispatcher
 * observers and UserStatusNotifier listeners. A published event must be completed in place by the
 * server's answer. Listeners are removed in finally and Server.restore runs after each test, so
 * nothing carries over into other tests.
 */
package com.netease.nimlib.biz

import com.netease.nimlib.biz.Server.Companion.packet
import com.netease.nimlib.biz.result.notify.CommandResult
import com.netease.nimlib.notification.NotificationEvent
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.v2.subscription.model.V2NIMUserStatus
import com.netease.nimlib.task.EventDispatcher
import com.netease.nimlib.v2.subscription.UserStatusNotifier
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventHandlersTest {

    @After
    fun end() = Server.restore()

    @Test
    fun statusPushesReachTheEventObserversAndTheV2Listeners() {
        val server = Server()
        val events = mutableListOf<List<Event>>()
        val statuses = mutableListOf<List<V2NIMUserStatus>>()
        val observer = object : EventDispatcher.Observer {
            override fun onEvents(list: List<Event>) {
                events += list
            }
        }
        val listener = UserStatusNotifier.Listener { statuses += it }
        EventDispatcher.addObserver(observer)
        UserStatusNotifier.addListener(listener)
        try {
            // A single push gives one list, and a batch of two gives one list of two. So events
            // and statuses each get one entry per push or batch, not one per status.
            server.send(14, 2, packet(1 to 1, 2 to 1, 5 to "friend", 6 to 1000))
            server.send(14, 9, list = listOf(packet(2 to 2, 5 to "a"), packet(2 to 3, 5 to "b")))
            // An empty batch adds nothing to either list, so each still holds two lists
            // afterwards.
            server.send(14, 9, list = listOf())
            assertEquals(listOf(listOf("friend"), listOf("a", "b")), events.map { l -> l.map { it.publisherAccount } })
            assertEquals(listOf(listOf(1), listOf(2, 3)), statuses.map { l -> l.map { it.statusType } })
            assertEquals(1000L, statuses[0][0].publishTime)
        } finally {
            EventDispatcher.removeObserver(observer)
            UserStatusNotifier.removeListener(listener)
        }
    }

    @Test
    fun aPublishedEventIsCompletedByTheServersAnswerAndARefusalAnswersNull() {
        val server = Server()
        val event = NotificationEvent(packet(1 to 100001, 2 to 7))
        val publish = CommandResult(event)
        val answer = server.request(publish)
        // The published value 7 goes out as the string "7" in field 2 of the request.
        assertEquals("7", server.sent.last().second.getString(2))
        // The answer fills in the id and publish time on the same event object the request
        // returns, which keeps the value 7 that was sent.
        server.send(14, 1, packet(3 to "event-id", 5 to Server.ME, 6 to 2000), request = publish)
        assertSame(event, answer.result)
        assertEquals("event-id", event.eventId)
        assertEquals(7, event.eventValue)
        assertEquals(2000L, event.publishTime)

        val refused = CommandResult(NotificationEvent(packet(1 to 100001, 2 to 8)))
        val refusal = server.request(refused)
        server.send(14, 1, code = 414, request = refused)
        // A refusal gives its code and a null result, instead of the event.
        assertEquals(414, refusal.resultCode)
        assertNull(refusal.result)
    }
}
