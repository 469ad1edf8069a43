/*
 * Drives the V2 user service through real logins against one in-process server, covering cloud
 * fetches, local reads, self-profile updates, search, block lists and parameter checks. Before
 * each test the SDK's lbs setting is pointed at the server, the service is fetched from NIMClient
 * and a listener is registered that records profile and block events into two lists. After each
 * test the listener is removed and the test waits for logout. The service answers through success
 * and failure callbacks, so call() turns each call into a plain return value by polling await(),
 * which advances Robolectric's paused main looper so posted callbacks get delivered.
 */
package com.netease.nimlib.v2.user

import android.os.Looper
import app.ns.DartSide
import com.netease.nimlib.SdkConfig
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.v2.V2NIMError
import com.netease.nimlib.sdk.v2.V2NIMErrorCode
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus
import com.netease.nimlib.sdk.v2.user.V2NIMUser
import com.netease.nimlib.sdk.v2.user.V2NIMUserListener
import com.netease.nimlib.sdk.v2.user.V2NIMUserService
import com.netease.nimlib.sdk.v2.user.option.V2NIMUserSearchOption
import com.netease.nimlib.sdk.v2.user.params.V2NIMUserUpdateParams
import com.netease.nimlib.v2.login.LoginServiceImpl
import imserver.ImServer
import imserver.UserService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** The V2 user service, called through the proxy the SDK's start sets up, against the loopback stand-in server. */
@RunWith(RobolectricTestRunner::class)
class UserServiceTest {
    /**
     * Built and started once for the whole class, so every test shares these two objects and
     * whatever state they hold; each test logs in with a different account.
     */
    companion object {
        /**
         * The only accounts that can log in, each with the password "t" that login() sends.
         */
        val server = ImServer(mapOf("us-ann" to "t", "us-bob" to "t", "us-cat" to "t", "us-dan" to "t", "us-eve" to "t")).also { it.start() }
        /**
         * Profiles the service serves; us-fox and us-gus have profiles but no login entry, and
         * they are used only as block targets.
         */
        val users = UserService(mapOf("us-ann" to "Ann", "us-bob" to "Bob", "us-cat" to "Cat", "us-dan" to "Dan", "us-eve" to "Eve", "us-fox" to "Fox", "us-gus" to "Gus"))
            .also { server.addService(UserService.SID.toInt(), it) }
    }

    /**
     * One entry per profile-change event, holding the users that event carried, so tests can check
     * both how many events fired and what each held; the list is thread-safe because listener
     * callbacks write it while the test thread reads it.
     */
    private val profiles = CopyOnWriteArrayList<List<V2NIMUser>>()
    /**
     * Block events in arrival order, recorded as "+account" when added and "-account" when
     * removed.
     */
    private val blocks = CopyOnWriteArrayList<String>()
    private val listener = object : V2NIMUserListener {
        override fun onUserProfileChanged(users: List<V2NIMUser>) { profiles.add(users) }
        override fun onBlockListAdded(user: V2NIMUser) { blocks.add("+" + user.accountId) }
        override fun onBlockListRemoved(accountId: String) { blocks.add("-$accountId") }
    }
    private lateinit var service: V2NIMUserService

    @Before
    fun start() {
        DartSide()
        SdkConfig.getOptions().serverConfig.lbs = server.lbsUrl()
        service = NIMClient.getService(V2NIMUserService::class.java)
        service.addUserListener(listener)
    }

    @After
    fun end() {
        service.removeUserListener(listener)
        // Waiting for the success callback alone is not enough: the test also waits until
        // loginStatus reads LOGOUT, so the next test's login starts from a logged-out state; if
        // logout fails, out stays false and the wait times out.
        var out = false
        LoginServiceImpl.getInstance().logout({ out = true }, null)
        await { out && LoginServiceImpl.getInstance().loginStatus == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT }
    }

    /**
     * Polls done until it returns true, failing with "timed out" once timeoutMs (20 s by default)
     * has passed. Each round runs main-looper work due within 20 ms and then sleeps 20 ms so other
     * threads can progress.
     */
    private fun await(timeoutMs: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * Returns only after the status reads LOGINED, so the calls that follow do not race the login.
     */
    private fun login(account: String) {
        LoginServiceImpl.getInstance().login(account, "t", null, null, null)
        await { LoginServiceImpl.getInstance().loginStatus == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED }
    }

    /** Runs the call with a success and a failure callback; the result, or the failure's error. */
    private fun <T> call(block: (success: (T) -> Unit, failure: (V2NIMError) -> Unit) -> Unit): Any? {
        var result: Any? = null
        var done = false
        // Both callbacks write the same slot, so callers tell the outcome by type: a V2NIMError
        // means failure, and a Void success leaves null.
        block({ result = it; done = true }, { result = it; done = true })
        await { done }
        return result
    }

    /**
     * Turns users into "account=name" strings for order-sensitive comparison; the cast throws if
     * the call returned an error instead of a list.
     */
    private fun names(users: Any?) = (users as List<*>).map { (it as V2NIMUser).accountId + "=" + it.name }

    @Test
    fun usersAreFetchedFromTheServerKeptAndReadLocally() {
        login("us-ann")
        // from the server: the users it holds, kept and told to the listeners
        val cloud = call<List<V2NIMUser>> { s, f -> service.getUserListFromCloud(listOf("us-bob", "us-cat", "us-nobody"), s, f) }
        assertEquals(listOf("us-bob=Bob", "us-cat=Cat"), names(cloud))
        assertEquals(listOf(listOf("us-bob=Bob", "us-cat=Cat")), profiles.map { names(it) })
        // only the users not kept are fetched; the answer keeps the order asked for
        val mixed = call<List<V2NIMUser>> { s, f -> service.getUserList(listOf("us-dan", "us-bob"), s, f) }
        assertEquals(listOf("us-dan=Dan", "us-bob=Bob"), names(mixed))
        assertEquals(listOf("us-dan=Dan"), names(profiles.last()))
        // all kept: answered without the server
        val before = server.received.count { it.startsWith("3/7 ") }
        val kept = call<List<V2NIMUser>> { s, f -> service.getUserList(listOf("us-cat", "us-bob"), s, f) }
        assertEquals(listOf("us-cat=Cat", "us-bob=Bob"), names(kept))
        assertEquals(before, server.received.count { it.startsWith("3/7 ") })
        // synchronous reads of the kept users
        assertEquals(listOf("us-cat=Cat", "us-dan=Dan"), names(service.getUserList(listOf("us-cat", "us-zed", "us-dan")).data))
        assertEquals("Bob", service.getUserInfo("us-bob").data.name)
        assertEquals(V2NIMErrorCode.V2NIM_ERROR_CODE_RESOURCE_NOT_EXIST.code, service.getUserInfo("us-zed").error.code)
    }

    @Test
    fun ownProfileUpdateReachesTheServerTheStoreAndTheListeners() {
        login("us-bob")
        val params = V2NIMUserUpdateParams().apply { name = "Bobby"; mobile = "13800000001"; gender = 1 }
        val result = call<Void> { s, f -> service.updateSelfUserProfile(params, s, f) }
        assertNull(result)
        assertEquals("Bobby", users.profile("us-bob").getString(3))
        assertEquals("13800000001", users.profile("us-bob").getString(9))
        assertEquals("1", users.profile("us-bob").getString(6))
        assertEquals("Bobby", service.getUserInfo("us-bob").data.name)
        // Exactly one profile event, carrying the renamed self profile.
        assertEquals(listOf(listOf("us-bob=Bobby")), profiles.map { names(it) })
        // the search reads the kept profiles: by name, by mobile only when asked, by account id
        val byName = call<List<V2NIMUser>> { s, f -> service.searchUserByOption(V2NIMUserSearchOption("bobb"), s, f) }
        assertEquals(listOf("us-bob=Bobby"), names(byName))
        val mobileNotAsked = call<List<V2NIMUser>> { s, f -> service.searchUserByOption(V2NIMUserSearchOption("1380000"), s, f) }
        assertEquals(emptyList<String>(), names(mobileNotAsked))
        val byMobile = call<List<V2NIMUser>> { s, f -> service.searchUserByOption(V2NIMUserSearchOption("1380000").apply { isSearchMobile = true }, s, f) }
        assertEquals(listOf("us-bob=Bobby"), names(byMobile))
        val byAccount = call<List<V2NIMUser>> { s, f -> service.searchUserByOption(V2NIMUserSearchOption("US-BOB").apply { isSearchName = false; isSearchAccountId = true }, s, f) }
        assertEquals(listOf("us-bob=Bobby"), names(byAccount))
    }

    @Test
    fun blockListAddCheckListAndRemove() {
        login("us-cat")
        // A successful Void call yields null through call().
        assertNull(call<Void> { s, f -> service.addUserToBlockList("us-fox", s, f) })
        assertNull(call<Void> { s, f -> service.addUserToBlockList("us-gus", s, f) })
        assertEquals(setOf("us-fox", "us-gus"), users.blockList("us-cat"))
        assertEquals(setOf("us-fox", "us-gus"), (call<List<String>> { s, f -> service.getBlockList(s, f) } as List<*>).toSet())
        // checkBlock answers for every id asked, with false for those not blocked.
        assertEquals(mapOf("us-fox" to true, "us-eve" to false), call<Map<String, Boolean>> { s, f -> service.checkBlock(listOf("us-fox", "us-eve"), s, f) })
        assertNull(call<Void> { s, f -> service.removeUserFromBlockList("us-fox", s, f) })
        assertEquals(setOf("us-gus"), users.blockList("us-cat"))
        assertEquals(listOf("us-gus"), call<List<String>> { s, f -> service.getBlockList(s, f) })
        // One event per successful add or remove, in call order.
        assertEquals(listOf("+us-fox", "+us-gus", "-us-fox"), blocks)
    }

    @Test
    fun failedCodesEmptyListsBadOptionsAndCallsBeforeLoginFail() {
        // not logged in: the async call fails, the sync one returns the error
        assertEquals(V2NIMErrorCode.V2NIM_ERROR_CODE_ILLEGAL_STATE.code, (call<List<String>> { s, f -> service.getBlockList(s, f) } as V2NIMError).code)
        assertEquals(V2NIMErrorCode.V2NIM_ERROR_CODE_ILLEGAL_STATE.code, service.getUserInfo("us-ann").error.code)
        login("us-dan")
        // the server's failure code reaches the caller, and nothing is kept
        assertEquals(404, (call<Void> { s, f -> service.addUserToBlockList("us-nobody", s, f) } as V2NIMError).code)
        assertEquals(mapOf("us-nobody" to false), call<Map<String, Boolean>> { s, f -> service.checkBlock(listOf("us-nobody"), s, f) })
        // parameters checked before anything is sent
        val invalid = V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.code
        assertEquals(invalid, (call<List<V2NIMUser>> { s, f -> service.getUserList(emptyList(), s, f) } as V2NIMError).code)
        // 501 ids are rejected before any request is made.
        assertEquals(invalid, (call<List<V2NIMUser>> { s, f -> service.getUserListFromCloud(List(501) { "u$it" }, s, f) } as V2NIMError).code)
        assertEquals(invalid, (call<Map<String, Boolean>> { s, f -> service.checkBlock(emptyList(), s, f) } as V2NIMError).code)
        assertEquals(invalid, (call<Void> { s, f -> service.addUserToBlockList("", s, f) } as V2NIMError).code)
        // With name search off, and mobile and account-id search off by default, nothing is left
        // to search, so the option is rejected.
        assertEquals(invalid, (call<List<V2NIMUser>> { s, f -> service.searchUserByOption(V2NIMUserSearchOption("x").apply { isSearchName = false }, s, f) } as V2NIMError).code)
        assertEquals(invalid, service.getUserList(emptyList()).error.code)
        assertEquals(invalid, service.getUserInfo("").error.code)
    }
}
