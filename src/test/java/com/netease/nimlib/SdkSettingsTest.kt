/*
 * Checks the SDK's A/B configuration helper and its region endpoint tables after the app start has
 * run. Each test starts from an emptied config store, so defaults read back until an editor or a
 * direct preference write changes them. The region tests build a config per region and expect it
 * to point at the loopback host. A bad port property is expected to fail with the field's name.
 */
package com.netease.nimlib

import app.bridge3.AppStartup
import com.netease.nimlib.abtest.ABTestConfigHelper
import com.netease.nimlib.appservice.AppServiceConfigFactory
import com.netease.nimlib.biz.ConfigStore
import com.netease.nimlib.sdk.NIMAppServiceRegion
import com.netease.nimlib.sdk.SDKOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress

/** The SDK's settings, reached after the SDK's start: the A/B config and the endpoint tables. */
@RunWith(RobolectricTestRunner::class)
class SdkSettingsTest {

    @Before
    fun start() {
        AppStartup.setUp(RuntimeEnvironment.getApplication())
        // Clears the stored settings so one test's edits do not leak into the next.
        ConfigStore.prefs().edit().clear().commit()
    }

    @Test
    fun abConfigReadsDefaultsStoresEditsAndTellsReadiness() {
        assertEquals(14400, ABTestConfigHelper.getQuickLinkReuseTtl())
        assertFalse(ABTestConfigHelper.isConfigReadyForAllKeys())
        val editor = ABTestConfigHelper.createEditor(ConfigStore.StoreEditor())
        editor.setQuickLinkReuseTtl(600)
        editor.setNetworkTraceMaxHop(300)
        editor.setLinkNextAndroidEnabled(3)
        editor.setUiConfigMode(2)
        assertEquals(600, ABTestConfigHelper.getQuickLinkReuseTtl())
        // A requested 300 is expected to be stored as 30.
        assertEquals(30, ConfigStore.prefs().getInt("K_NETWORK_TRACE_MAX_HOP", -1))
        assertTrue(ABTestConfigHelper.isQuicLinkEnabled())
        assertFalse(ABTestConfigHelper.isWebSocketLinkEnabled())
        assertEquals(2, ABTestConfigHelper.getUiConfigMode(null, null))
        // An options object that sets the single-process mode is expected to win over the stored
        // 2.
        assertEquals(1, ABTestConfigHelper.getUiConfigMode(null, SDKOptions().apply { singleProcessUiConfigMode = 1 }))
        editor.setQuickLinkReuseTtl(0)
        // Setting 0 brings the default 14400 back, so 0 reads as unset.
        assertEquals(14400, ABTestConfigHelper.getQuickLinkReuseTtl())

        ConfigStore.prefs().edit().putLong("K_AOS_HEART_BEAT_TERM_INTERVAL", 45_000L).commit()
        editor.setFlagsEnabled(true)
        // The heartbeat interval is written to the preferences directly, not through the editor,
        // and is expected to read back once flags are enabled; readiness for all keys is still
        // expected false.
        assertTrue(ConfigStore.isReady())
        assertEquals(45_000L, ABTestConfigHelper.getHeartBeatTermInterval())
        assertFalse(ABTestConfigHelper.isConfigReadyForAllKeys())
    }

    @Test
    fun regionConfigsReachTheStandInServerAndShareNoHost() {
        val loopback = InetAddress.getLoopbackAddress().hostAddress
        val cn = AppServiceConfigFactory.forRegion(NIMAppServiceRegion.NIMAppServiceRegionCN)
        val sg = AppServiceConfigFactory.forRegion(NIMAppServiceRegion.NIMAppServiceRegionSG)
        assertEquals("$loopback:9443", cn.imLink)
        assertEquals(loopback, cn.networkTracePingIp)
        // CN lists SG's primary before its own as backups, while SG has none.
        assertEquals(listOf(sg.compassPrimaryUrl, cn.compassPrimaryUrl), cn.compassBackupUrls)
        assertTrue(sg.compassBackupUrls.isEmpty())
        assertNotEquals(cn.imLbs, sg.imLbs)
        // The SDK's start reads its default ping address from its region's table (CN here).
        assertEquals(cn.networkTracePingIp, ABTestConfigHelper.getNetworkTracePingIp())
    }

    @Test
    fun anUnreadableTableEntryFailsNamingItsField() {
        System.setProperty("nim.standin.port", "not-a-port")
        try {
            AppServiceConfigFactory.forRegion(NIMAppServiceRegion.NIMAppServiceRegionCN)
            // AssertionError is not an IllegalStateException, so it escapes the catch and fails
            // the test when no error is raised.
            throw AssertionError("no failure")
        } catch (e: IllegalStateException) {
            assertEquals("invalid app service config field: imLink", e.message)
        } finally {
            // Cleared in finally so the bad port does not reach other tests.
            System.clearProperty("nim.standin.port")
        }
    }
}
