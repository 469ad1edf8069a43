package com.netease.nimlib.v2.invocation

import app.ns.DartSide
import com.netease.nimlib.biz.BizManager
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginService
import com.netease.nimlib.sdk.v2.auth.V2NIMReconnectDelayProvider
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** V2 calls as the SDK's Flutter plugin makes them: through the service proxy the SDK's start builds. */
@RunWith(RobolectricTestRunner::class)
class InvocationTest {

    @Test
    fun aCallBeforeTheStartFailsAndAfterItRunsThroughTheMethodTable() {
        DartSide()
        val login = NIMClient.getService(V2NIMLoginService::class.java)
        val flag = InvocationManager::class.java.getDeclaredField("initialized").apply { isAccessible = true }
        flag.setBoolean(null, false)
        val error = try {
            login.loginStatus
            null
        } catch (e: IllegalStateException) {
            e.message
        } finally {
            flag.setBoolean(null, true)
        }
        assertEquals("SDK not inited!", error)

        assertEquals(V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT, login.loginStatus)
        // A void call without callbacks is tracked, run by the registry and completed.
        val provider = V2NIMReconnectDelayProvider { it }
        login.setReconnectDelayProvider(provider)
        assertSame(provider, BizManager.getInstance().reconnectDelayProvider)
        login.setReconnectDelayProvider(null)
    }
}
