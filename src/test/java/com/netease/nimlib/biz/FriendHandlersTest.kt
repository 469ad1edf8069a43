/*
 * Checks the friend and user handlers. Friend answers and syncs sent by the test Server must
 * update what FriendDBHelper returns and reach the EventDispatcher observer. User list answers
 * must come back in the order they were asked for. The observer is removed in finally and
 * Server.restore runs after each test.
 */
package com.netease.nimlib.biz

import com.netease.nimlib.biz.Server.Companion.packet
import com.netease.nimlib.biz.request.user.UserListRequest
import com.netease.nimlib.biz.result.friend.FriendAddResult
import com.netease.nimlib.biz.result.friend.FriendDeleteResult
import com.netease.nimlib.friend.FriendDBHelper
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify
import com.netease.nimlib.sdk.v2.user.V2NIMUser
import com.netease.nimlib.task.EventDispatcher
import com.netease.nimlib.user.UserInfo
import com.netease.nimlib.v2.friend.model.FriendAddApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FriendHandlersTest {
    @After
    fun end() = Server.restore()


    @Test
    fun friendAnswersAndSyncsReachTheStoreAndTheObservers() {
        val server = Server()
        val changes = mutableListOf<FriendChangedNotify>()
        val applications = mutableListOf<String>()
        val rejected = mutableListOf<String>()
        val observer = object : EventDispatcher.Observer {
            override fun onFriendChanged(notify: FriendChangedNotify) {
                changes += notify
            }

            override fun onFriendAddApplication(application: FriendAddApplication) {
                applications += application.applicantAccountId
            }

            override fun onFriendAddRejected(application: FriendAddApplication) {
                rejected += application.applicantAccountId
            }
        }
        EventDispatcher.addObserver(observer)
        try {
            // a direct add answered: the friend is kept; a failed one leaves nothing and answers the code
            val add = FriendAddResult("f-direct", 1, null, false)
            val answer = server.request(add)
            // An answer with no packet and no code counts as a success, so the friend is stored.
            server.send(12, 1, request = add)
            assertTrue(answer.done)
            assertEquals("f-direct", FriendDBHelper.queryFriend("f-direct", false).account)
            val failedAdd = FriendAddResult("f-failed", 1, null, false)
            val failed = server.request(failedAdd)
            server.send(12, 1, code = 500, request = failedAdd)
            assertEquals(500, failed.resultCode)
            assertNull(FriendDBHelper.queryFriend("f-failed", false))

            // the friend list sync: a deleted entry goes to the deleted accounts only
            changes.clear()
            // The alias given for f-a is kept; the second field decides whether an entry is
            // reported as added or updated, or as deleted.
            server.send(12, 5, packet(1 to 40), list = listOf(
                packet(1 to "f-a", 2 to 1, 3 to "alias-a"), packet(1 to "f-b", 2 to 0)))
            assertEquals(listOf("f-a"), changes.single().addedOrUpdatedFriends.map { it.account })
            assertEquals(listOf("f-b"), changes.single().deletedFriends)

            // a friend deleted with the alias kept stays, marked deleted, with the alias
            val delete = FriendDeleteResult("f-a", false)
            server.request(delete)
            server.send(12, 2, request = delete)
            // Looked up with both flag values, so the check holds whichever way the deleted friend
            // is stored.
            val deleted = FriendDBHelper.queryFriend("f-a", false) ?: FriendDBHelper.queryFriend("f-a", true)
            assertEquals("alias-a", deleted.alias)
            // validFlag 0 marks it as deleted, while the alias survives the delete.
            assertEquals(0, deleted.validFlag)

            // applications: pending and rejected ones are told, this account's own acts are not
            server.send(12, 107, packet(1 to 41), list = listOf(
                packet(1 to "app-1", 2 to Server.ME, 3 to "app-1", 5 to 0),
                packet(1 to "app-2", 2 to Server.ME, 3 to "app-2", 5 to 2),
                packet(1 to "app-3", 2 to Server.ME, 3 to Server.ME, 5 to 0)))
            // app-3 names Server.ME in its third field and is reported to neither list. app-1 and
            // app-2 differ only in their fifth field, which decides pending or rejected.
            assertEquals(listOf("app-1"), applications)
            assertEquals(listOf("app-2"), rejected)
        } finally {
            EventDispatcher.removeObserver(observer)
        }
    }

    @Test
    fun usersAskedForAreAnsweredInTheOrderAsked() {
        val server = Server()
        val local = UserInfo.fromPacket(packet(1 to "u-local", 3 to "Local"))
        // Asks for four accounts, with u-local supplied locally, and the server returns only u-a
        // and u-b, in the opposite order. The result follows the order asked, keeps the local user
        // and leaves out u-missing: [u-b, u-local, u-a].
        val fetch = UserListRequest(listOf("u-b", "u-missing", "u-local", "u-a"), listOf(local))
        fetch.isFromLocal = true
        val answer = server.request(fetch)
        server.send(3, 7, list = listOf(packet(1 to "u-a", 3 to "A"), packet(1 to "u-b", 3 to "B")), request = fetch)
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("u-b", "u-local", "u-a"), (answer.result as List<V2NIMUser>).map { it.accountId })

        val failedFetch = UserListRequest(listOf("u-c"), null)
        failedFetch.isFromLocal = true
        val failed = server.request(failedFetch)
        // With code 414 the list in the answer is ignored: the result is null and only the code is
        // passed on.
        server.send(3, 7, list = listOf(packet(1 to "u-c")), code = 414, request = failedFetch)
        assertEquals(414, failed.resultCode)
        assertNull(failed.result)
    }
}
