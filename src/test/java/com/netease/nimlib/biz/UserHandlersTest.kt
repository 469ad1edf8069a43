/*
 * Feeds user-service answers and sync pushes through the Server helper and checks what callers,
 * EventDispatcher observers and CorruptionStore keep. The robot test sends a fetch whose answer
 * lists robots with time tags, then a failed fetch, and checks the answered robots and the kept
 * tag. The sync test sends blacklist, user-config and session syncs in turn and asserts the
 * observer calls and the stored session sync time. Server.restore runs after every test.
 */
package com.netease.nimlib.biz

import com.netease.nimlib.biz.Server.Companion.packet
import com.netease.nimlib.biz.request.BaseRequest
import com.netease.nimlib.push.packet.pack.PushPacket
import com.netease.nimlib.robot.RobotInfo
import com.netease.nimlib.sdk.friend.model.BlackListChangedNotify
import com.netease.nimlib.task.EventDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserHandlersTest {

    @After
    fun end() = Server.restore()

    /**
     * A request that carries only a service id and command id, with no body, so an answer can be
     * matched to it.
     */
    private fun request(sid: Int, cid: Int) = object : BaseRequest() {
        override fun getServiceId() = sid.toByte()
        override fun getCommandId() = cid.toByte()
        override fun packRequest(): PushPacket? = null
    }

    @Test
    fun robotListIsKeptWithItsTimeTagAndAFailedFetchAnswersTheKeptRobots() {
        val server = Server()
        val fetch = request(3, 16)
        val answer = server.request(fetch)
        // Field 3 is the time tag, and the largest, 700 out of 300, 700 and 500, is kept; the
        // robot with field 2 set to 0 is left out of the answer.
        server.send(3, 16, list = listOf(
            packet(1 to "robot-a", 3 to 300),
            packet(1 to "robot-b", 3 to 700),
            packet(1 to "robot-gone", 2 to 0, 3 to 500),
        ), request = fetch)
        @Suppress("UNCHECKED_CAST")
        val robots = (answer.result as List<RobotInfo>).map { it.account }.toSet()
        assertTrue(robots.containsAll(setOf("robot-a", "robot-b")))
        assertTrue("a removed robot is not answered", "robot-gone" !in robots)
        assertEquals(700L, CorruptionStore.getRobotTimeTag())

        val failedFetch = request(3, 16)
        val failed = server.request(failedFetch)
        // A failed fetch answers the robots already kept, drops robot-c from its own list and
        // leaves the time tag at 700.
        server.send(3, 16, list = listOf(packet(1 to "robot-c", 3 to 900)), code = 500, request = failedFetch)
        assertEquals(500, failed.resultCode)
        @Suppress("UNCHECKED_CAST")
        val kept = (failed.result as List<RobotInfo>).map { it.account }
        assertTrue("robot-a" in kept && "robot-c" !in kept)
        assertEquals(700L, CorruptionStore.getRobotTimeTag())
    }

    @Test
    fun syncsReachTheObserversAndTheStore() {
        val server = Server()
        val changes = mutableListOf<BlackListChangedNotify>()
        val configs = mutableListOf<String>()
        val observer = object : EventDispatcher.Observer {
            override fun onBlackListChanged(notify: BlackListChangedNotify) {
                changes += notify
            }

            override fun onUserConfigChanged(config: String) {
                configs += config
            }
        }
        EventDispatcher.addObserver(observer)
        try {
            // Each blacklist sync has a time in field 1 and entries of an account and a flag.
            // First a is added, then a is removed (0) and b added, then b is added again with no
            // change. That gives two notifies.
            server.send(4, 8, packet(1 to 10), list = listOf(packet(1 to "a", 2 to 1)))
            server.send(4, 8, packet(1 to 11), list = listOf(packet(1 to "a", 2 to 0), packet(1 to "b", 2 to 1)))
            server.send(4, 8, packet(1 to 12), list = listOf(packet(1 to "b", 2 to 1)))
            assertEquals(listOf(listOf("a") to listOf(), listOf("b") to listOf("a")),
                changes.map { it.addedAccounts to it.removedAccounts })

            server.send(4, 13, packet(1 to 20), list = listOf(packet(1 to "{\"push\":false}")))
            // A config sync with no list tells no observer, so only the first config is recorded.
            server.send(4, 13, packet(1 to 21))
            assertEquals(listOf("{\"push\":false}"), configs)

            // a session still valid is kept until one has been synced; an expired one is taken
            val later = System.currentTimeMillis() + 60_000
            server.send(4, 7, packet(1 to 30, 2 to "s1", 3 to later))
            assertEquals(0L, CorruptionStore.getSessionSyncTime())
            server.send(4, 7, packet(1 to 31, 2 to "s2", 3 to 1), code = 500)
            assertEquals("a failed sync is dropped", 0L, CorruptionStore.getSessionSyncTime())
            server.send(4, 7, packet(1 to 31, 2 to "s2", 3 to 1))
            assertNotEquals(0L, CorruptionStore.getSessionSyncTime())

            // Command 99 on this service reaches no handler; the change count stays at 2.
            server.send(4, 99, packet(1 to "an unknown command id reaches no handler"))
            assertEquals(2, changes.size)
        } finally {
            EventDispatcher.removeObserver(observer)
        }
    }
}
