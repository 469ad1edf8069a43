/*
 * Checks the cache of the account's other clients and what it tells EventDispatcher observers. A
 * list replacement, a real addition and a real removal each produce one change. A second state for
 * a known client, or the removal of one of its two states, produces none.
 */
package com.netease.nimlib.v2

import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginClientChange
import com.netease.nimlib.task.EventDispatcher
import com.netease.nimlib.v2.network.model.LoginClient
import com.netease.nimlib.v2.network.model.LoginClientChange
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The other clients' cache merges a client's two states into 100 and tells the observers only of real changes. */
@RunWith(RobolectricTestRunner::class)
class LoginClientCacheTest {
    private val changes = mutableListOf<LoginClientChange>()
    private val observer = object : EventDispatcher.Observer {
        override fun onLoginClientChange(change: LoginClientChange) { changes.add(change) }
    }

    /**
     * The dispatcher keeps observers across tests, so this one is removed even when an assertion
     * fails.
     */
    @After
    fun end() = EventDispatcher.removeObserver(observer)

    @Test
    fun statesMergeAndSplitAndOnlyChangesAreTold() {
        EventDispatcher.addObserver(observer)
        val cache = LoginClientCache.getInstance()
        // Replacing the whole list reports a LIST change, the first of the three expected.
        cache.replaceAll(V2NIMLoginClientChange.V2NIM_LOGIN_CLIENT_CHANGE_LIST, null, listOf(LoginClient("pc", 1)))
        // A second state for "pc" merges into the existing entry with state 100 and reports
        // nothing.
        cache.addClient(LoginClient("pc", 2))
        assertEquals(100, cache.clients.single().state)
        // A new client id reports a LOGIN change.
        cache.addClient(LoginClient("web", 3))
        // Removing one of pc's merged states leaves the other state, 2, and reports nothing.
        cache.removeClient(LoginClient("pc", 1))
        assertEquals(2, cache.clients.first { it.clientId == "pc" }.state)
        // "web" holds state 3, so removing it with state 1 changes nothing. Only the removal with
        // state 3 drops it and reports LOGOUT for web.
        cache.removeClient(LoginClient("web", 1))
        cache.removeClient(LoginClient("web", 3))
        assertEquals(listOf("pc"), cache.clients.map { it.clientId })
        assertEquals(
            listOf(V2NIMLoginClientChange.V2NIM_LOGIN_CLIENT_CHANGE_LIST, V2NIMLoginClientChange.V2NIM_LOGIN_CLIENT_CHANGE_LOGIN, V2NIMLoginClientChange.V2NIM_LOGIN_CLIENT_CHANGE_LOGOUT),
            changes.map { it.change })
        assertEquals(listOf("web"), changes.last().clients.map { it.clientId })
    }
}
