/*
 * Logs in against an ImServer and reads the login service's data-sync states and kick-out detail.
 * The test covers three phases in order: a full sync, where every type waits until a state is
 * reported; a server kick, which records its reason and clears the states; and a basic-level
 * login, which tracks only the main type. Teardown waits for both the logout callback and the
 * logout status, so the next test starts logged out.
 */
package com.netease.nimlib.v2

import android.os.Looper
import app.ns.DartSide
import com.netease.nimlib.SdkConfig
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginService
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncLevel
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncState
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncType
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus
import com.netease.nimlib.sdk.v2.auth.option.V2NIMLoginOption
import com.netease.nimlib.v2.login.LoginServiceImpl
import imserver.ImServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The data-sync state and the kick-out detail, read through the login service the SDK's start sets up. */
@RunWith(RobolectricTestRunner::class)
class SyncStateTest {
    companion object {
        /**
         * Both accounts use the token "t". The server starts once, when the class loads.
         */
        val server = ImServer(mapOf("sync-ann" to "t", "sync-bob" to "t")).also { it.start() }
    }

    @Before
    fun start() {
        DartSide()
        SdkConfig.getOptions().serverConfig.lbs = server.lbsUrl()
    }

    @After
    fun end() {
        var out = false
        LoginServiceImpl.getInstance().logout({ out = true }, null)
        // The callback can arrive before the status changes, so both are required.
        await { out && LoginServiceImpl.getInstance().loginStatus == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT }
    }

    private fun await(timeoutMs: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * Maps each reported sync type to its state; if a type were listed twice, the later entry
     * would win.
     */
    private fun states(service: V2NIMLoginService) = service.dataSync.associate { it.type to it.state }

    @Test
    fun syncTypesWaitWhileLoggedInAndAKickOutLeavesItsReason() {
        val service = NIMClient.getService(V2NIMLoginService::class.java)
        LoginServiceImpl.getInstance().login("sync-ann", "t", null, null, null)
        await { "sync-ann" in server.loggedIn() && service.loginStatus == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED }
        // a full sync waits for every type; a reported state replaces the waiting one
        assertEquals(V2NIMDataSyncType.values().associateWith { V2NIMDataSyncState.V2NIM_DATA_SYNC_STATE_WAITING }, states(service))
        // Reporting a state replaces only that type's entry.
        SyncManager.getSyncManager().updateSyncState(V2NIMDataSyncType.V2NIM_DATA_SYNC_MAIN, V2NIMDataSyncState.V2NIM_DATA_SYNC_STATE_COMPLETED)
        assertEquals(V2NIMDataSyncState.V2NIM_DATA_SYNC_STATE_COMPLETED, states(service)[V2NIMDataSyncType.V2NIM_DATA_SYNC_MAIN])

        // Kicks the account with reason 5; the call must report success.
        assertTrue(server.kick("sync-ann", 5))
        await { service.loginStatus == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT }
        assertEquals(5, service.kickedOfflineDetail.reason)
        // After the kick-out, the sync states are empty and the reason is kept.
        assertEquals(emptyMap<V2NIMDataSyncType, V2NIMDataSyncState>(), states(service))
        assertTrue("loginStatus=V2NIM_LOGIN_STATUS_LOGOUT" in SyncManager.getSyncManager().syncDebugInfo)

        // a basic sync waits for the main data only, and a new login starts its states afresh
        LoginServiceImpl.getInstance().login("sync-bob", "t", V2NIMLoginOption().apply { syncLevel = V2NIMDataSyncLevel.V2NIM_DATA_SYNC_TYPE_LEVEL_BASIC }, null, null)
        await { service.loginStatus == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED }
        assertEquals(mapOf(V2NIMDataSyncType.V2NIM_DATA_SYNC_MAIN to V2NIMDataSyncState.V2NIM_DATA_SYNC_STATE_WAITING), states(service))
    }
}
