/*
 * Reads and writes a set of runtime switches and numeric limits kept in ConfigStore's preferences.
 * Each static getter reads one key at call time and substitutes a default when the key is absent.
 * Many numeric getters also replace an out-of-range value with a fixed fallback. Writes go through
 * the nested ConfigEditor, which wraps a ConfigStore.StoreEditor and maps each setter or clear
 * onto one or more keys; the outer class's static set and clear methods only forward to it. The
 * link-type queries share the K_LINK_NEXT_ANDROID_ENABLED bitmask, while the UI and push mode
 * readers look first at SDKOptions and then at the app's SharedPreferences.
 */
package com.netease.nimlib.abtest;

import app.bridge.StringUtils;

import util.BuilderUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.ClientConfig;
import com.netease.nimlib.LogFlags;
import com.netease.nimlib.biz.ConfigPrefs;
import com.netease.nimlib.biz.ConfigStore;
import com.netease.nimlib.biz.fcs.FcsPlugin;
import com.netease.nimlib.abtest.model.CustomDnsConfig;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.plugin.PluginManager;
import com.netease.nimlib.quic.QuicClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.V2RoomLinkLbsReuseMode;

import java.util.ArrayList;

/**
 * Every member is static, and no value read from the store is kept in a field here. A value
 * written through ConfigEditor is therefore seen by the next getter call, as far as the store
 * itself exposes it. Only the heartbeat-derived numbers and the timeout defaults below are fixed,
 * and they are fixed once, at class initialization.
 */
public class ABTestConfigHelper {
    /**
     * Whole seconds of the client heartbeat, set in the static block below. It is final, so a
     * heartbeat change made after this class loads is not reflected here.
     */
    public static final int primaryHeartBeatSec;
    private static final int primaryHeartBeatSecPlusFive;
    /**
     * The secondary pair is computed the same way as the primary pair.
     * secondaryHeartBeatSecPlusFive is the default and fallback for getQuickLinkTimeout.
     */
    public static final int secondaryHeartBeatSec;
    private static final int secondaryHeartBeatSecPlusFive;
    /**
     * These defaults are evaluated when the class is initialized, so SdkConfig.getTimeoutConfig()
     * must already return a usable config by then. Each value is a multiple of the base timeout:
     * with a base of 5000 ms, the connect default is 5000, the probe delay max 10000, the probe
     * timeout 20000, and the probe read and write timeouts 10000 each.
     */
    private static final long linkNextConnectTimeoutDefault = SdkConfig.getTimeoutConfig().getBaseTimeoutMs();
    private static final long wsProbeDelayMaxDefault = SdkConfig.getTimeoutConfig().getBaseTimeoutMs() * 2;
    private static final long wsProbeTimeoutDefault = SdkConfig.getTimeoutConfig().getBaseTimeoutMs() * 4;
    private static final long wsProbeConnectTimeoutDefault = SdkConfig.getTimeoutConfig().getBaseTimeoutMs();
    private static final long wsProbeReadTimeoutDefault = SdkConfig.getTimeoutConfig().getBaseTimeoutMs() * 2;
    private static final long wsProbeWriteTimeoutDefault = SdkConfig.getTimeoutConfig().getBaseTimeoutMs() * 2;

    static {
        // Integer division truncates to whole seconds. For example, 250000 ms gives 250, so the
        // plus-five value becomes 255, and 999 ms gives 0. The long result is then narrowed to
        // int.
        int i = (int) (ClientConfig.getInstance().getHeartBeatMs() / 1000);
        primaryHeartBeatSec = i;
        primaryHeartBeatSecPlusFive = i + 5;
        // The heartbeat is read a second time, so both pairs hold the same numbers whenever the
        // client config returns a stable value.
        int i2 = (int) (ClientConfig.getInstance().getHeartBeatMs() / 1000);
        secondaryHeartBeatSec = i2;
        secondaryHeartBeatSecPlusFive = i2 + 5;
    }

    /**
     * Falls back to heartbeat seconds plus five both when the key is absent and when the stored
     * value is zero or negative. For example, a 240000 ms heartbeat and a stored 0 give 245.
     */
    public static int getQuickLinkTimeout() {
        int value = ConfigStore.prefs().getInt("K_QUICK_LINK_TIMEOUT", secondaryHeartBeatSecPlusFive);
        return value > 0 ? value : secondaryHeartBeatSecPlusFive;
    }

    public static int getQuickLinkConnectTimeout() {
        // The default is 5, and any non-positive stored value is also mapped to 5, so callers
        // always receive a positive count.
        int value = ConfigStore.prefs().getInt("K_QUICK_LINK_CONNECT_TIMEOUT", 5);
        return value > 0 ? value : 5;
    }

    public static boolean isQuickLinkLongTimeoutAtFirst() {
        return ConfigStore.prefs().getBoolean("K_QUICK_LINK_LONG_TIMEOUT_AT_FIRST", true);
    }

    public static int getQuickLinkReuseTtl() {
        // Only values in 1..86400 are kept; anything else becomes 14400. For example, 90000 gives
        // 14400 and 3600 gives 3600.
        int i = ConfigStore.prefs().getInt("K_QUICK_LINK_REUSE_TTL", 14400);
        return (i <= 0 || i > 86400) ? 14400 : i;
    }

    public static boolean isQuickLinkEnabled() {
        return ConfigStore.prefs().getBoolean("K_QUICK_LINK_ENABLED", true);
    }

    public static boolean isPreventAnrEnabled() {
        // When the key is absent, the result follows SdkConfig's default rather than a constant,
        // so two builds with different SDK defaults can disagree until the key is written.
        return ConfigStore.prefs().getBoolean("K_PREVENT_ANR_ENABLED", SdkConfig.isPreventAnrDefault());
    }

    public static boolean isPreventServiceAnrEnabled() {
        // Same lookup pattern as isPreventAnrEnabled, but the value is also passed to
        // BuilderUtil.logFlag on every call.
        boolean z = ConfigStore.prefs().getBoolean("K_PREVENT_SERVICE_ANR_ENABLED", SdkConfig.isPreventServiceAnrDefault());
        BuilderUtil.logFlag("isPreventServiceAnrEnabled enabled:", "ABTestConfigHelper", z);
        return z;
    }

    public static boolean isV2LoginTimeoutBackgroundHandlerEnabled() {
        return ConfigStore.prefs().getBoolean("K_V2_LOGIN_TIMEOUT_BACKGROUND_HANDLER_ENABLED", true);
    }

    public static boolean isLogoutAwaitSafePointEnabled() {
        // Defaults to true and is logged through BuilderUtil.logFlag on each read.
        boolean z = ConfigStore.prefs().getBoolean("K_LOGOUT_AWAIT_SAFE_POINT_ENABLED", true);
        BuilderUtil.logFlag("isLogoutAwaitSafePointEnabled enabled:", "ABTestConfigHelper", z);
        return z;
    }

    public static boolean isFcsNextFallbackAndPluginAvailable() {
        // The flag is stored with the opposite sense to the result: setting K_FCS_NEXT_FALLBACK to
        // true turns this method false.
        boolean fallback = ConfigStore.prefs().getBoolean("K_FCS_NEXT_FALLBACK", false);
        FcsPlugin fcsPlugin = PluginManager.getInstance().getFcsPlugin();
        // The result is true only when the fallback flag is false and PluginManager returns a
        // non-null FcsPlugin. For example, fallback false with no plugin gives false, and fallback
        // false with a plugin gives true.
        return (fallback || fcsPlugin == null) ? false : true;
    }

    public static int getFcsNextMultipartUploadThresholdInMb() {
        // The default comes from SdkConfig, and the accepted window is 5..5120 inclusive.
        int value = ConfigStore.prefs().getInt("K_FCS_NEXT_MULTIPART_UPLOAD_THRESHOLD_IN_MB", SdkConfig.getFcsMultipartThresholdMb());
        // Both out-of-range branches return 5, including the upper one. For example, 3 gives 5 and
        // 6000 also gives 5, while 5120 is returned unchanged.
        if (value < 5) {
            Logger2.debug("ABTestConfigHelper", "getFcsMultipartUploadThresholdInMB " + value + " < 5 -> 5");
            return 5;
        }
        if (value > 5120) {
            Logger2.debug("ABTestConfigHelper", "getFcsMultipartUploadThresholdInMB " + value + " > 5 * 1024 -> 5");
            return 5;
        }
        return value;
    }

    public static boolean isForegroundReconnectStrategyEnabled() {
        return ConfigStore.prefs().getBoolean("K_FOREGROUND_RECONNECT_STRATEGY_ENABLED", false);
    }

    public static boolean isOfflineSendRecoveryEnabled() {
        return ConfigStore.prefs().getBoolean("K_OFFLINE_SEND_RECOVERY_ENABLED", true);
    }

    public static boolean isCrReconnectStatusStrategyEnabled() {
        return ConfigStore.prefs().getBoolean("K_CR_RECONNECT_STATUS_STRATEGY_ENABLED", true);
    }

    public static boolean isV2LoginStateMachineTimeoutCallbackEnabled() {
        return ConfigStore.prefs().getBoolean("K_V2_LOGIN_STATE_MACHINE_TIMEOUT_CALLBACK_ENABLED", true);
    }

    public static boolean isMainProcessInitWaitPushClientStartupEnabled() {
        return ConfigStore.prefs().getBoolean("K_MAIN_PROCESS_INIT_WAIT_PUSH_CLIENT_STARTUP_ENABLED", true);
    }

    public static boolean isMsgDbUidGuardEnabled() {
        // Defaults to false. The key written by setMsgDbUidGuardEnabled is read only here.
        return ConfigStore.prefs().getBoolean("K_MSG_DB_UID_GUARD_ENABLED", false);
    }

    public static boolean isAggressivePingEnabled() {
        return ConfigStore.prefs().getBoolean("K_AGGRESSIVE_PING_ENABLED", false);
    }

    public static int getNetworkTracePingCount() {
        // Each network trace getter applies clampNetworkTraceValue with its own min, max and
        // default. The defaults passed here match the getDefaultNetworkTrace methods further down,
        // so changing one means changing the other.
        return clampNetworkTraceValue(ConfigStore.prefs().getInt("K_NETWORK_TRACE_PING_COUNT", 1), 1, 3, 1);
    }

    public static int getNetworkTracePingTimeout() {
        // Accepted range is 1..30 with default 5. A stored 45 falls back to 5, not to the upper
        // bound 30.
        return clampNetworkTraceValue(ConfigStore.prefs().getInt("K_NETWORK_TRACE_PING_TIMEOUT", 5), 1, 30, 5);
    }

    public static int getNetworkTraceMaxHop() {
        // Accepted range is 1..255 with default 30. A stored 300 returns 30, and so does a stored
        // 0.
        return clampNetworkTraceValue(ConfigStore.prefs().getInt("K_NETWORK_TRACE_MAX_HOP", 30), 1, 255, 30);
    }

    public static int getNetworkTraceChancePerHop() {
        // Accepted range is 1..10 with default 1.
        return clampNetworkTraceValue(ConfigStore.prefs().getInt("K_NETWORK_TRACE_CHANCE_PER_HOP", 1), 1, 10, 1);
    }

    public static String getNetworkTracePingIp() {
        // The default IP is used twice: once as the getString default when the key is absent, and
        // again when the stored string is null or empty according to TextUtils.isEmpty.
        String string = ConfigStore.prefs().getString("K_NETWORK_TRACE_PING_IP", getDefaultPingIp());
        return TextUtils.isEmpty(string) ? getDefaultPingIp() : string;
    }

    public static String getDefaultPingIp() {
        // This is the single source for the default ping IP; getNetworkTracePingIp and
        // fallbackPingIp both go through it.
        return SdkConfig.getNetworkConfig().getPingIp();
    }

    public static int getNetworkTraceTracerouteTimeout() {
        // Accepted range is 1..5 with default 1.
        return clampNetworkTraceValue(ConfigStore.prefs().getInt("K_NETWORK_TRACE_TRACEROUTE_TIMEOUT", 1), 1, 5, 1);
    }

    /**
     * This is the public entry to the private range check. ConfigEditor's network trace setters
     * call it, so writes and reads use the same bounds.
     */
    public static int clampNetworkTrace(int value, int min, int max, int def) {
        return clampNetworkTraceValue(value, min, max, def);
    }

    public static String resolvePingIp(String ip) {
        // ConfigEditor.setNetworkTracePingIp calls this, so a null or empty IP is replaced by the
        // default at write time.
        return fallbackPingIp(ip);
    }

    public static boolean isRemoteAgentSleepEnabled() {
        return ConfigStore.prefs().getBoolean("K_REMOTE_AGENT_SLEEP_ENABLED", true);
    }

    public static long getRemoteAgentSleepLongMs() {
        // Non-positive stored values become 1000. The short variant below works the same way with
        // 200.
        long j = ConfigStore.prefs().getLong("K_REMOTE_AGENT_SLEEP_LONG_MS", 1000L);
        return j > 0 ? j : 1000L;
    }

    public static long getRemoteAgentSleepShortMs() {
        long j = ConfigStore.prefs().getLong("K_REMOTE_AGENT_SLEEP_SHORT_MS", 200L);
        return j > 0 ? j : 200L;
    }

    public static boolean isRemoteAgentResponseCompat() {
        return ConfigStore.prefs().getBoolean("K_REMOTE_AGENT_RESPONSE_COMPAT", false);
    }

    public static boolean isDualStackRacingEnabled() {
        // The stored key is a fallback flag, and the method returns its negation: absent or false
        // means racing is enabled. The result depends only on K_DUAL_STACK_RACING_FALLBACK, not on
        // K_DUAL_STACK_RACING_ENABLED.
        boolean z = ConfigStore.prefs().getBoolean("K_DUAL_STACK_RACING_FALLBACK", false);
        BuilderUtil.logFlag("isDualStackRacingEnabled fallback: ", "ABTestConfigHelper", z);
        return !z;
    }

    public static long getDualStackRacingDelay() {
        // Values of 100 or more pass through. Anything below 100 is logged at error level and
        // replaced by 120; for example, 50 gives 120 and 100 gives 100.
        long value = ConfigStore.prefs().getLong("K_DUAL_STACK_RACING_DELAY", 120L);
        if (value >= 100) {
            return value;
        }
        Logger2.error("ABTestConfigHelper", "getDualStackRacingDelay: " + value + " -> 120");
        return 120L;
    }

    public static long getDualStackRacingTtl() {
        // Zero and negative values are logged and replaced by 600; any positive value is kept.
        long value = ConfigStore.prefs().getLong("K_DUAL_STACK_RACING_TTL", 600L);
        if (value > 0) {
            return value;
        }
        Logger2.error("ABTestConfigHelper", "getDualStackRacingTtl: " + value + " -> 600");
        return 600L;
    }

    public static boolean isDualStackRacingWaitAllConnections() {
        // Defaults to true. The value is logged with BuilderUtil.logFlag before it is returned.
        boolean z = ConfigStore.prefs().getBoolean("K_DUAL_STACK_RACING_WAIT_ALL_CONNECTIONS", true);
        BuilderUtil.logFlag("isDualStackRacingEnabled: ", "ABTestConfigHelper", z);
        return z;
    }

    public static String getDualStackRacingPreferredFamily() {
        return ConfigStore.prefs().getString("K_DUAL_STACK_RACING_PREFERRED_FAMILY", "");
    }

    public static String getCrMultiLinkConfig() {
        return ConfigStore.prefs().getString("K_CR_MULTI_LINK_CONFIG", "");
    }

    public static String getCrImMultiLinkConfig() {
        return ConfigStore.prefs().getString("K_CR_IM_MULTI_LINK_CONFIG", "");
    }

    public static boolean isCrImMultiLinkEnabled() {
        return ConfigStore.prefs().getBoolean("K_CR_IM_MULTI_LINK_ENABLED", false);
    }

    public static boolean isCrRoomLinkAsyncEnabled() {
        return ConfigStore.prefs().getBoolean("K_CR_ROOM_LINK_ASYNC_ENABLED", true);
    }

    public static CustomDnsConfig getCustomDnsConfig() {
        // The three numeric keys are read only when the enabled flag is true; each defaults to -1
        // when absent.
        if (ConfigStore.prefs().getBoolean("K_CUSTOM_DNS_ENABLED", false)) {
            return new CustomDnsConfig(true, ConfigStore.prefs().getInt("K_CUSTOM_DNS_FEATURES", -1), ConfigStore.prefs().getInt("K_CUSTOM_DNS_TIMEOUT", -1), ConfigStore.prefs().getInt("K_CUSTOM_DNS_CHANCES", -1));
        }
        // When the flag is false, all numeric fields are -1 even if features, timeout or chances
        // are stored, so a disabled config never carries stored values.
        return new CustomDnsConfig(false, -1, -1, -1);
    }

    public static boolean isTlsLinkEnabled() {
        // K_LINK_NEXT_ANDROID_ENABLED is a bitmask shared with isWebSocketLinkEnabled (bit 1) and
        // isQuicLinkEnabled (bit 2); this method tests bit 4. With the default of 1 it returns
        // false. A stored 5 makes it true.
        int i = ConfigStore.prefs().getInt("K_LINK_NEXT_ANDROID_ENABLED", 1);
        BuilderUtil.logInt(i, "isTlsLinkEnabled linkNextType: ", "ABTestConfigHelper");
        return (i & 4) == 4;
    }

    public static int getLinkNextAndroidOnFailedCount() {
        // Non-positive counts become 1.
        int value = ConfigStore.prefs().getInt("K_LINK_NEXT_ANDROID_ON_FAILED_COUNT", 1);
        return value > 0 ? value : 1;
    }

    public static long getLinkNextAndroidConnectTimeout() {
        // The default is the base timeout captured at class load. A stored zero or negative value
        // also falls back to it.
        long value = ConfigStore.prefs().getLong("K_LINK_NEXT_ANDROID_CONNECT_TIMEOUT", linkNextConnectTimeoutDefault);
        return value > 0 ? value : linkNextConnectTimeoutDefault;
    }

    public static int getLinkNextAndroidQuicCongestionMode() {
        // Returned without range checks; whatever integer is stored reaches the caller. The
        // redundant-packets getter below behaves the same way with default 2.
        return ConfigStore.prefs().getInt("K_LINK_NEXT_ANDROID_QUIC_CONGESTION_MODE", 2);
    }

    public static int getLinkNextAndroidQuicMinRedundantPackets() {
        return ConfigStore.prefs().getInt("K_LINK_NEXT_ANDROID_QUIC_MIN_REDUNDANT_PACKETS", 2);
    }

    /**
     * From here to the first getter below, each static set or clear method only forwards to the
     * matching ConfigEditor method. Any validation, such as the network trace bounds, happens
     * inside ConfigEditor.
     */
    public static void setLinkNextAndroidOnFailedCount(ConfigEditor configEditor, int i) {
        configEditor.setLinkNextAndroidOnFailedCount(i);
    }

    public static void clearCustomDnsSettings(ConfigEditor configEditor) {
        configEditor.clearCustomDnsSettings();
    }

    public static void setLinkWebsocketProbeAndroidDelayMax(ConfigEditor configEditor, long j) {
        configEditor.setLinkWebsocketProbeAndroidDelayMax(j);
    }

    public static void setLinkNextAndroidConnectTimeout(ConfigEditor configEditor, long j) {
        configEditor.setLinkNextAndroidConnectTimeout(j);
    }

    public static void setLinkNextAndroidQuicIdleTimeout(ConfigEditor configEditor, long j) {
        configEditor.setLinkNextAndroidQuicIdleTimeout(j);
    }

    public static void setLinkNextAndroidQuicMinRedundantPackets(ConfigEditor configEditor, int i) {
        configEditor.setLinkNextAndroidQuicMinRedundantPackets(i);
    }

    public static void setFlagsEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setFlagsEnabled(z);
    }

    /**
     * Forwards to ConfigEditor.setStoredLong, which calls StoreEditor.putLong without naming a
     * key.
     */
    public static void setStoredLong(ConfigEditor configEditor, long j) {
        configEditor.setStoredLong(j);
    }

    public static void setQuickLinkTimeout(ConfigEditor configEditor, int i) {
        configEditor.setQuickLinkTimeout(i);
    }

    public static void clearQuickLinkSettings(ConfigEditor configEditor) {
        configEditor.clearQuickLinkSettings();
    }

    public static void setNetworkTracePingIp(ConfigEditor configEditor, String str) {
        configEditor.setNetworkTracePingIp(str);
    }

    /**
     * The Boolean must be non-null, because ConfigEditor unboxes it.
     */
    public static void setDualStackRacingFallback(ConfigEditor configEditor, Boolean z) {
        configEditor.setDualStackRacingFallback(z);
    }

    /**
     * A null or invalid mode removes the key instead of storing it.
     */
    public static void setV2RoomLinkLbsReuseMode(ConfigEditor configEditor, Integer reuseMode) {
        configEditor.setV2RoomLinkLbsReuseMode(reuseMode);
    }

    public static void setQuickLinkConnectTimeout(ConfigEditor configEditor, int i) {
        configEditor.setQuickLinkConnectTimeout(i);
    }

    public static void setQuickLinkLongTimeoutAtFirst(ConfigEditor configEditor, boolean z) {
        configEditor.setQuickLinkLongTimeoutAtFirst(z);
    }

    public static void setDualStackRacingPreferredFamily(ConfigEditor configEditor, String str) {
        configEditor.setDualStackRacingPreferredFamily(str);
    }

    public static void clearTlsHostnameVerificationFailureLogEnabled(ConfigEditor configEditor) {
        configEditor.clearTlsHostnameVerificationFailureLogEnabled();
    }

    public static void setQuickLinkReuseTtl(ConfigEditor configEditor, int i) {
        configEditor.setQuickLinkReuseTtl(i);
    }

    public static void setQuickLinkEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setQuickLinkEnabled(z);
    }

    public static void setLinkWebsocketProbeAndroidProbeTimeout(ConfigEditor configEditor, long j) {
        configEditor.setLinkWebsocketProbeAndroidProbeTimeout(j);
    }

    public static void setCrMultiLinkConfig(ConfigEditor configEditor, String str) {
        configEditor.setCrMultiLinkConfig(str);
    }

    public static void clearPreventAnrEnabled(ConfigEditor configEditor) {
        configEditor.clearPreventAnrEnabled();
    }

    public static void setCrRoomLinkAsyncEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setCrRoomLinkAsyncEnabled(z);
    }

    public static void setCustomDnsEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setCustomDnsEnabled(z);
    }

    public static void setLinkWebsocketProbeAndroidConnectTimeout(ConfigEditor configEditor, long j) {
        configEditor.setLinkWebsocketProbeAndroidConnectTimeout(j);
    }

    public static void setLinkWebsocketProbeAndroidReadTimeout(ConfigEditor configEditor, long j) {
        configEditor.setLinkWebsocketProbeAndroidReadTimeout(j);
    }

    public static void setLinkWebsocketProbeAndroidWriteTimeout(ConfigEditor configEditor, long j) {
        configEditor.setLinkWebsocketProbeAndroidWriteTimeout(j);
    }

    public static void setLinkWebsocketProbeAndroidCallTimeout(ConfigEditor configEditor, long j) {
        configEditor.setLinkWebsocketProbeAndroidCallTimeout(j);
    }

    public static void setRemoteAgentSleepLongMs(ConfigEditor configEditor, long j) {
        configEditor.setRemoteAgentSleepLongMs(j);
    }

    public static void setRemoteAgentSleepShortMs(ConfigEditor configEditor, long j) {
        configEditor.setRemoteAgentSleepShortMs(j);
    }

    public static void setDualStackRacingDelay(ConfigEditor configEditor, long j) {
        configEditor.setDualStackRacingDelay(j);
    }

    public static void setDualStackRacingTtl(ConfigEditor configEditor, long j) {
        configEditor.setDualStackRacingTtl(j);
    }

    public static void setLinkNextAndroidEnabled(ConfigEditor configEditor, int i) {
        configEditor.setLinkNextAndroidEnabled(i);
    }

    public static void setLinkNextAndroidQuicCongestionMode(ConfigEditor configEditor, int i) {
        configEditor.setLinkNextAndroidQuicCongestionMode(i);
    }

    public static void setFcsNextMultipartUploadThresholdInMb(ConfigEditor configEditor, int i) {
        configEditor.setFcsNextMultipartUploadThresholdInMb(i);
    }

    public static void setDownloadPenaltyDelayMin(ConfigEditor configEditor, int i) {
        configEditor.setDownloadPenaltyDelayMin(i);
    }

    public static void setDownloadPenaltyDelayMax(ConfigEditor configEditor, int i) {
        configEditor.setDownloadPenaltyDelayMax(i);
    }

    public static void setNetworkTracePingCount(ConfigEditor configEditor, int i) {
        configEditor.setNetworkTracePingCount(i);
    }

    public static void setNetworkTracePingTimeout(ConfigEditor configEditor, int i) {
        configEditor.setNetworkTracePingTimeout(i);
    }

    public static void setNetworkTraceMaxHop(ConfigEditor configEditor, int i) {
        configEditor.setNetworkTraceMaxHop(i);
    }

    public static void setNetworkTraceChancePerHop(ConfigEditor configEditor, int i) {
        configEditor.setNetworkTraceChancePerHop(i);
    }

    public static void setNetworkTraceTracerouteTimeout(ConfigEditor configEditor, int i) {
        configEditor.setNetworkTraceTracerouteTimeout(i);
    }

    public static void setNetworkTracePacketSize(ConfigEditor configEditor, int i) {
        configEditor.setNetworkTracePacketSize(i);
    }

    public static void setUiConfigMode(ConfigEditor configEditor, int i) {
        configEditor.setUiConfigMode(i);
    }

    public static void setPushConfigMode(ConfigEditor configEditor, int i) {
        configEditor.setPushConfigMode(i);
    }

    public static void setCrMultiLinkLbsTimeout(ConfigEditor configEditor, int i) {
        configEditor.setCrMultiLinkLbsTimeout(i);
    }

    public static void setCustomDnsFeatures(ConfigEditor configEditor, int i) {
        configEditor.setCustomDnsFeatures(i);
    }

    public static void setCustomDnsTimeout(ConfigEditor configEditor, int i) {
        configEditor.setCustomDnsTimeout(i);
    }

    public static void setCustomDnsChances(ConfigEditor configEditor, int i) {
        configEditor.setCustomDnsChances(i);
    }

    public static void setCrImMultiLinkConfig(ConfigEditor configEditor, String str) {
        configEditor.setCrImMultiLinkConfig(str);
    }

    public static void clearPreventServiceAnrEnabled(ConfigEditor configEditor) {
        configEditor.clearPreventServiceAnrEnabled();
    }

    public static void clearV2LoginTimeoutBackgroundHandlerEnabled(ConfigEditor configEditor) {
        configEditor.clearV2LoginTimeoutBackgroundHandlerEnabled();
    }

    public static void clearFcsNextSettings(ConfigEditor configEditor) {
        configEditor.clearFcsNextSettings();
    }

    public static void clearFcsNextFallback(ConfigEditor configEditor) {
        configEditor.clearFcsNextFallback();
    }

    public static void clearLinkWebsocketProbeAndroid(ConfigEditor configEditor) {
        configEditor.clearLinkWebsocketProbeAndroid();
    }

    public static void clearLinkNextAndroid(ConfigEditor configEditor) {
        configEditor.clearLinkNextAndroid();
    }

    public static void clearDownloadPenaltySettings(ConfigEditor configEditor) {
        configEditor.clearDownloadPenaltySettings();
    }

    public static void clearOfflineSendRecoveryEnabled(ConfigEditor configEditor) {
        configEditor.clearOfflineSendRecoveryEnabled();
    }

    public static void clearCrReconnectStatusStrategyEnabled(ConfigEditor configEditor) {
        configEditor.clearCrReconnectStatusStrategyEnabled();
    }

    public static void clearV2LoginStateMachineTimeoutCallbackEnabled(ConfigEditor configEditor) {
        configEditor.clearV2LoginStateMachineTimeoutCallbackEnabled();
    }

    public static void clearMainProcessInitWaitPushClientStartupEnabled(ConfigEditor configEditor) {
        configEditor.clearMainProcessInitWaitPushClientStartupEnabled();
    }

    public static void clearNetworkTraceSettings(ConfigEditor configEditor) {
        configEditor.clearNetworkTraceSettings();
    }

    public static void clearRemoteAgentSleepSettings(ConfigEditor configEditor) {
        configEditor.clearRemoteAgentSleepSettings();
    }

    public static void clearUiConfigMode(ConfigEditor configEditor) {
        configEditor.clearUiConfigMode();
    }

    public static void clearPushConfigMode(ConfigEditor configEditor) {
        configEditor.clearPushConfigMode();
    }

    public static void clearDualStackRacingFallback(ConfigEditor configEditor) {
        configEditor.clearDualStackRacingFallback();
    }

    public static void clearDualStackRacingSettings(ConfigEditor configEditor) {
        configEditor.clearDualStackRacingSettings();
    }

    public static void clearCrMultiLinkSettings(ConfigEditor configEditor) {
        configEditor.clearCrMultiLinkSettings();
    }

    public static void clearCrImMultiLinkSettings(ConfigEditor configEditor) {
        configEditor.clearCrImMultiLinkSettings();
    }

    public static void clearV2RoomLinkLbsReuseMode(ConfigEditor configEditor) {
        configEditor.clearV2RoomLinkLbsReuseMode();
    }

    public static void clearCrRoomLinkAsyncEnabled(ConfigEditor configEditor) {
        configEditor.clearCrRoomLinkAsyncEnabled();
    }

    public static boolean isLinkWebsocketProbeAndroidEnabled() {
        // The probe is reported off whenever the WebSocket link is on. For example, a mask of 1
        // gives false here regardless of the probe key. A mask of 2 with the QUIC library loaded
        // makes isWebSocketLinkEnabled false, so the probe key decides.
        if (isWebSocketLinkEnabled()) {
            return false;
        }
        return ConfigStore.prefs().getBoolean("K_LINK_WEBSOCKET_PROBE_ANDROID_ENABLED", false);
    }

    public static long getLinkWebsocketProbeAndroidDelayMax() {
        // The probe timing getters return the stored long without checks, so zero or negative
        // values reach the caller. Their defaults are the multiples of the base timeout captured
        // at class load.
        return ConfigStore.prefs().getLong("K_LINK_WEBSOCKET_PROBE_ANDROID_DELAY_MAX", wsProbeDelayMaxDefault);
    }

    public static long getLinkWebsocketProbeAndroidProbeTimeout() {
        return ConfigStore.prefs().getLong("K_LINK_WEBSOCKET_PROBE_ANDROID_PROBE_TIMEOUT", wsProbeTimeoutDefault);
    }

    public static long getLinkWebsocketProbeAndroidConnectTimeout() {
        return ConfigStore.prefs().getLong("K_LINK_WEBSOCKET_PROBE_ANDROID_CONNECT_TIMEOUT", wsProbeConnectTimeoutDefault);
    }

    public static long getLinkWebsocketProbeAndroidReadTimeout() {
        return ConfigStore.prefs().getLong("K_LINK_WEBSOCKET_PROBE_ANDROID_READ_TIMEOUT", wsProbeReadTimeoutDefault);
    }

    public static long getLinkWebsocketProbeAndroidWriteTimeout() {
        return ConfigStore.prefs().getLong("K_LINK_WEBSOCKET_PROBE_ANDROID_WRITE_TIMEOUT", wsProbeWriteTimeoutDefault);
    }

    public static long getLinkWebsocketProbeAndroidCallTimeout() {
        // Long.MAX_VALUE is the default when no call timeout is stored.
        return ConfigStore.prefs().getLong("K_LINK_WEBSOCKET_PROBE_ANDROID_CALL_TIMEOUT", Long.MAX_VALUE);
    }

    public static boolean isWebSocketLinkEnabled() {
        // QUIC takes precedence: if it is enabled, WebSocket is reported off even when bit 1 is
        // set. For example, a mask of 3 with the QUIC library loaded gives false here. Without the
        // library, the same mask gives true.
        if (isQuicLinkEnabled()) {
            Logger2.debug("ABTestConfigHelper", "isWebSocketLinkEnabled false as isQuicLinkEnabled true");
            return false;
        }
        int i = ConfigStore.prefs().getInt("K_LINK_NEXT_ANDROID_ENABLED", 1);
        BuilderUtil.logInt(i, "isWebSocketLinkEnabled linkNextType: ", "ABTestConfigHelper");
        return (i & 1) == 1;
    }

    public static boolean isQuicLinkEnabled() {
        // The native library check comes first, so when the library is not loaded the bitmask is
        // neither read nor logged. QUIC then counts as off whatever the mask holds.
        if (!QuicClient.isLibraryLoaded()) {
            Logger2.debug("ABTestConfigHelper", "isQuicLinkEnabled false as isLibraryLoaded false");
            return false;
        }
        int i = ConfigStore.prefs().getInt("K_LINK_NEXT_ANDROID_ENABLED", 1);
        BuilderUtil.logInt(i, "isQuicLinkEnabled linkNextType: ", "ABTestConfigHelper");
        return (i & 2) == 2;
    }

    public static boolean isConfigReadyForAllKeys() {
        // Both checks always run, because their results are stored before the final and. The
        // store-level readiness and the per-key readiness are combined only at the end.
        boolean ready = ConfigStore.isReady();
        // These 67 keys are the ones checked for readiness. A key read by a getter in this class
        // but not listed here is not waited on, so new keys need to be added to this list.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("K_QUICK_LINK_TIMEOUT");
        arrayList.add("K_QUICK_LINK_CONNECT_TIMEOUT");
        arrayList.add("K_QUICK_LINK_LONG_TIMEOUT_AT_FIRST");
        arrayList.add("K_QUICK_LINK_REUSE_TTL");
        arrayList.add("K_QUICK_LINK_ENABLED");
        arrayList.add("K_PREVENT_ANR_ENABLED");
        arrayList.add("K_PREVENT_SERVICE_ANR_ENABLED");
        arrayList.add("K_V2_LOGIN_TIMEOUT_BACKGROUND_HANDLER_ENABLED");
        arrayList.add("K_LOGOUT_AWAIT_SAFE_POINT_ENABLED");
        arrayList.add("K_FCS_NEXT_ENABLED");
        arrayList.add("K_FCS_NEXT_MULTIPART_UPLOAD_THRESHOLD_IN_MB");
        arrayList.add("K_FCS_NEXT_FALLBACK");
        arrayList.add("K_LINK_WEBSOCKET_PROBE_ANDROID_ENABLED");
        arrayList.add("K_LINK_WEBSOCKET_PROBE_ANDROID_DELAY_MAX");
        arrayList.add("K_LINK_WEBSOCKET_PROBE_ANDROID_PROBE_TIMEOUT");
        arrayList.add("K_LINK_WEBSOCKET_PROBE_ANDROID_CONNECT_TIMEOUT");
        arrayList.add("K_LINK_WEBSOCKET_PROBE_ANDROID_READ_TIMEOUT");
        arrayList.add("K_LINK_WEBSOCKET_PROBE_ANDROID_WRITE_TIMEOUT");
        arrayList.add("K_LINK_WEBSOCKET_PROBE_ANDROID_CALL_TIMEOUT");
        arrayList.add("K_LINK_NEXT_ANDROID_ENABLED");
        arrayList.add("K_LINK_NEXT_ANDROID_ON_FAILED_COUNT");
        arrayList.add("K_LINK_NEXT_ANDROID_CONNECT_TIMEOUT");
        arrayList.add("K_LINK_NEXT_ANDROID_SKIP_ON_ERROR");
        arrayList.add("K_LINK_NEXT_ANDROID_MANUAL_RETRY");
        arrayList.add("K_LINK_NEXT_ANDROID_QUIC_IDLE_TIMEOUT");
        arrayList.add("K_LINK_NEXT_ANDROID_QUIC_CONGESTION_MODE");
        arrayList.add("K_LINK_NEXT_ANDROID_QUIC_MIN_REDUNDANT_PACKETS");
        arrayList.add("K_DOWNLOAD_PENALTY_ENABLED");
        arrayList.add("K_DOWNLOAD_PENALTY_DELAY_MAX");
        arrayList.add("K_DOWNLOAD_PENALTY_DELAY_MIN");
        arrayList.add("K_FOREGROUND_RECONNECT_STRATEGY_ENABLED");
        arrayList.add("K_OFFLINE_SEND_RECOVERY_ENABLED");
        arrayList.add("K_CR_RECONNECT_STATUS_STRATEGY_ENABLED");
        arrayList.add("K_V2_LOGIN_STATE_MACHINE_TIMEOUT_CALLBACK_ENABLED");
        arrayList.add("K_MAIN_PROCESS_INIT_WAIT_PUSH_CLIENT_STARTUP_ENABLED");
        arrayList.add("K_AGGRESSIVE_PING_ENABLED");
        arrayList.add("K_NETWORK_TRACE_PING_COUNT");
        arrayList.add("K_NETWORK_TRACE_PING_TIMEOUT");
        arrayList.add("K_NETWORK_TRACE_MAX_HOP");
        arrayList.add("K_NETWORK_TRACE_CHANCE_PER_HOP");
        arrayList.add("K_NETWORK_TRACE_PING_IP");
        arrayList.add("K_NETWORK_TRACE_TRACEROUTE_TIMEOUT");
        arrayList.add("K_NETWORK_TRACE_PACKET_SIZE");
        arrayList.add("K_REMOTE_AGENT_SLEEP_ENABLED");
        arrayList.add("K_REMOTE_AGENT_SLEEP_LONG_MS");
        arrayList.add("K_REMOTE_AGENT_SLEEP_SHORT_MS");
        arrayList.add("K_UI_CONFIG_MODE");
        arrayList.add("K_PUSH_CONFIG_MODE");
        arrayList.add("K_REMOTE_AGENT_RESPONSE_COMPAT");
        arrayList.add("K_DISABLE_V1_SINGLE_PROCESS");
        arrayList.add("K_DUAL_STACK_RACING_FALLBACK");
        arrayList.add("K_DUAL_STACK_RACING_ENABLED");
        arrayList.add("K_DUAL_STACK_RACING_DELAY");
        arrayList.add("K_DUAL_STACK_RACING_TTL");
        arrayList.add("K_DUAL_STACK_RACING_WAIT_ALL_CONNECTIONS");
        arrayList.add("K_DUAL_STACK_RACING_PREFERRED_FAMILY");
        arrayList.add("K_CR_MULTI_LINK_CONFIG");
        arrayList.add("K_CR_MULTI_LINK_LBS_TIMEOUT");
        arrayList.add("K_CR_IM_MULTI_LINK_ENABLED");
        arrayList.add("K_CR_IM_MULTI_LINK_CONFIG");
        arrayList.add("K_V2_ROOM_LINK_LBS_REUSE_MODE");
        arrayList.add("K_CR_ROOM_LINK_ASYNC_ENABLED");
        arrayList.add("K_CUSTOM_DNS_ENABLED");
        arrayList.add("K_CUSTOM_DNS_FEATURES");
        arrayList.add("K_CUSTOM_DNS_TIMEOUT");
        arrayList.add("K_CUSTOM_DNS_CHANCES");
        arrayList.add("K_TLS_HOSTNAME_VERIFICATION_FAILURE_LOG_ENABLED");
        boolean allKeysReady = ConfigStore.isAllKeysReady(arrayList);
        return ready && allKeysReady;
    }

    public static long getHeartBeatTermInterval() {
        // The source depends on LogFlags.isCloudEnabled. When it is true, ConfigStore supplies the
        // interval. Otherwise the global config prefs are read with a default of 0.
        return LogFlags.isCloudEnabled() ? ConfigStore.getHeartBeatIntervalMs() : ConfigPrefs.get("NIMSDK_GLOBAL_CONFIG", "K_AOS_HEART_BEAT_TERM_INTERVAL", 0L);
    }

    public static boolean isHeartBeatTermEnabled() {
        // Same source switch as getHeartBeatTermInterval. The fallback store defaults to false.
        if (LogFlags.isCloudEnabled()) {
            return ConfigStore.isHeartBeatTermEnabled();
        }
        return ConfigPrefs.get("NIMSDK_GLOBAL_CONFIG", "K_AOS_HEART_BEAT_TERM_ENABLED", false);
    }

    public static boolean isTlsHostnameVerificationFailureLogEnabled() {
        // Defaults to true, so a cleared key turns the log on again.
        return ConfigStore.prefs().getBoolean("K_TLS_HOSTNAME_VERIFICATION_FAILURE_LOG_ENABLED", true);
    }

    public static void setPreventAnrEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setPreventAnrEnabled(z);
    }

    public static void setTlsHostnameVerificationFailureLogEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setTlsHostnameVerificationFailureLogEnabled(z);
    }

    public static void setPreventServiceAnrEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setPreventServiceAnrEnabled(z);
    }

    public static void setV2LoginTimeoutBackgroundHandlerEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setV2LoginTimeoutBackgroundHandlerEnabled(z);
    }

    public static void setLogoutAwaitSafePointEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setLogoutAwaitSafePointEnabled(z);
    }

    public static void setFcsNextEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setFcsNextEnabled(z);
    }

    public static void setFcsNextFallback(ConfigEditor configEditor, boolean z) {
        configEditor.setFcsNextFallback(z);
    }

    public static void setLinkWebsocketProbeAndroidEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setLinkWebsocketProbeAndroidEnabled(z);
    }

    public static void setLinkNextAndroidSkipOnError(ConfigEditor configEditor, boolean z) {
        configEditor.setLinkNextAndroidSkipOnError(z);
    }

    public static void setLinkNextAndroidManualRetry(ConfigEditor configEditor, boolean z) {
        configEditor.setLinkNextAndroidManualRetry(z);
    }

    public static boolean isLinkNextAndroidSkipOnError() {
        // Defaults to true and is logged on every read.
        boolean z = ConfigStore.prefs().getBoolean("K_LINK_NEXT_ANDROID_SKIP_ON_ERROR", true);
        BuilderUtil.logFlag("isSkipOnError: ", "ABTestConfigHelper", z);
        return z;
    }

    public static boolean isLinkNextAndroidManualRetry() {
        return ConfigStore.prefs().getBoolean("K_LINK_NEXT_ANDROID_MANUAL_RETRY", false);
    }

    public static long getLinkNextAndroidQuicIdleTimeout() {
        // Stored values of zero or below fall back to 60000.
        long value = ConfigStore.prefs().getLong("K_LINK_NEXT_ANDROID_QUIC_IDLE_TIMEOUT", 60000L);
        return value > 0 ? value : 60000L;
    }

    public static void setDownloadPenaltyEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setDownloadPenaltyEnabled(z);
    }

    public static boolean isDownloadPenaltyEnabled() {
        // Defaults to false. The delay getters below are read independently of this flag.
        return ConfigStore.prefs().getBoolean("K_DOWNLOAD_PENALTY_ENABLED", false);
    }

    public static int getDownloadPenaltyDelayMin() {
        // Non-positive values become 500; there is no upper bound on the minimum.
        int value = ConfigStore.prefs().getInt("K_DOWNLOAD_PENALTY_DELAY_MIN", 500);
        if (value > 0) {
            return value;
        }
        return 500;
    }

    public static int getDownloadPenaltyDelayMax() {
        int value = ConfigStore.prefs().getInt("K_DOWNLOAD_PENALTY_DELAY_MAX", 1000);
        // Values outside 1..15000 become 1000. For example, 20000 gives 1000 and 0 gives 1000.
        // Nothing here checks the maximum against getDownloadPenaltyDelayMin.
        return (value <= 0 || value > 15000) ? 1000 : value;
    }

    public static void setForegroundReconnectStrategyEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setForegroundReconnectStrategyEnabled(z);
    }

    public static void setOfflineSendRecoveryEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setOfflineSendRecoveryEnabled(z);
    }

    public static void setCrReconnectStatusStrategyEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setCrReconnectStatusStrategyEnabled(z);
    }

    public static void setV2LoginStateMachineTimeoutCallbackEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setV2LoginStateMachineTimeoutCallbackEnabled(z);
    }

    public static void setMainProcessInitWaitPushClientStartupEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setMainProcessInitWaitPushClientStartupEnabled(z);
    }

    public static void setMsgDbUidGuardEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setMsgDbUidGuardEnabled(z);
    }

    public static void setAggressivePingEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setAggressivePingEnabled(z);
    }

    public static void setRemoteAgentSleepEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setRemoteAgentSleepEnabled(z);
    }

    public static void setRemoteAgentResponseCompat(ConfigEditor configEditor, boolean z) {
        configEditor.setRemoteAgentResponseCompat(z);
    }

    public static void setDisableV1SingleProcess(ConfigEditor configEditor, boolean z) {
        configEditor.setDisableV1SingleProcess(z);
    }

    public static void setDualStackRacingEnabled(ConfigEditor configEditor, boolean z) {
        configEditor.setDualStackRacingEnabled(z);
    }

    public static void setDualStackRacingWaitAllConnections(ConfigEditor configEditor, boolean z) {
        configEditor.setDualStackRacingWaitAllConnections(z);
    }

    public static int getUiConfigMode(Context context, SDKOptions options) {
        // An explicit single-process mode in the effective SDKOptions takes precedence over
        // anything stored.
        Integer singleProcessUiConfigMode = getSingleProcessUiConfigMode(options);
        if (singleProcessUiConfigMode != null) {
            return singleProcessUiConfigMode.intValue();
        }
        // The passed context wins. Without one, SdkConfig's context is used. If neither exists, 0
        // is returned without reading any preferences.
        Context appContext = context != null ? context : SdkConfig.getContext();
        if (appContext == null) {
            return 0;
        }
        // The value is read from the app's SharedPreferences file named NIMSDK_GLOBAL_CONFIG, not
        // through ConfigStore.prefs() as the other getters do.
        SharedPreferences preferences = appContext.getSharedPreferences("NIMSDK_GLOBAL_CONFIG", 4);
        return preferences.getInt("K_UI_CONFIG_MODE", 0);
    }

    public static int getPushConfigMode(Context context, SDKOptions options) {
        // Same order as getUiConfigMode: first the options override, then the context, then the
        // preferences. The differences are a default of 1 and the K_PUSH_CONFIG_MODE key.
        Integer singleProcessPushConfigMode = getSingleProcessPushConfigMode(options);
        if (singleProcessPushConfigMode != null) {
            return singleProcessPushConfigMode.intValue();
        }
        Context appContext = context != null ? context : SdkConfig.getContext();
        // With no context available, the push mode is 1, which matches the preference default used
        // below.
        if (appContext == null) {
            return 1;
        }
        SharedPreferences preferences = appContext.getSharedPreferences("NIMSDK_GLOBAL_CONFIG", 4);
        return preferences.getInt("K_PUSH_CONFIG_MODE", 1);
    }

    private static Integer getSingleProcessPushConfigMode(SDKOptions options) {
        // A null return from here means no options could be resolved. The field itself may also be
        // null, and both cases make the caller go on to SharedPreferences.
        SDKOptions effectiveSdkOptions = getEffectiveSdkOptions(options);
        if (effectiveSdkOptions == null) {
            return null;
        }
        return effectiveSdkOptions.singleProcessPushConfigMode;
    }

    private static Integer getSingleProcessUiConfigMode(SDKOptions options) {
        // Mirrors getSingleProcessPushConfigMode for the UI field; null means no override.
        SDKOptions effectiveSdkOptions = getEffectiveSdkOptions(options);
        if (effectiveSdkOptions == null) {
            return null;
        }
        return effectiveSdkOptions.singleProcessUiConfigMode;
    }

    private static String fallbackPingIp(String name) {
        // Null and empty names both map to the default ping IP; any other string is returned as
        // given, without format checks.
        return TextUtils.isEmpty(name) ? getDefaultPingIp() : name;
    }

    private static int clampNetworkTraceValue(int value, int min, int max, int def) {
        // The bounds are inclusive. Out-of-range input is not pulled to the nearest bound; it is
        // replaced by def and logged at error level. For example, a value of 40 with min 1, max 30
        // and def 5 returns 5, not 30.
        if (value >= min && value <= max) {
            return value;
        }
        Logger2.error("ABTestConfigHelper", StringUtils.build("clampNetworkTraceValue: ", value, " -> ", def, " (min=").append(min).append(", max=").append(max).append(")").toString());
        return def;
    }

    private static SDKOptions getEffectiveSdkOptions(SDKOptions options) {
        // A caller-supplied options object is always used as is, even if it is SDKOptions.DEFAULT.
        if (options != null) {
            return options;
        }
        SDKOptions options2 = SdkConfig.getOptions();
        // The SdkConfig.cachedOptions value is consulted only when the current options are null or
        // the shared DEFAULT instance, and it is used only if it is non-null. Otherwise the
        // possibly null or DEFAULT value from getOptions is returned.
        if (options2 == null || options2 == SDKOptions.DEFAULT) {
            SDKOptions cached = SdkConfig.cachedOptions;
            if (cached != null) {
                return cached;
            }
        }
        return options2;
    }

    // Default values of the network trace settings.
    public static int getDefaultNetworkTracePingCount() {
        // Each default here equals the def argument that the matching getter passes to
        // clampNetworkTraceValue.
        return 1;
    }

    public static int getDefaultNetworkTracePingTimeout() {
        return 5;
    }

    public static int getDefaultNetworkTraceMaxHop() {
        return 30;
    }

    public static int getDefaultNetworkTraceChancePerHop() {
        return 1;
    }

    public static int getDefaultNetworkTraceTracerouteTimeout() {
        return 1;
    }

    public static int getDefaultNetworkTracePacketSize() {
        // The packet size default of 64 matches the def used by
        // ConfigEditor.setNetworkTracePacketSize.
        return 64;
    }

    public static boolean isConfigSyncAllowed() {
        // This is a constant: it returns true on every call and reads no stored key.
        return true;
    }

    public static ConfigEditor createEditor(ConfigStore.StoreEditor editor) {
        // ConfigEditor's constructor is private, so this factory is the only way shown to obtain
        // one. Each editor wraps the StoreEditor it is given.
        return new ConfigEditor(editor);
    }

    /**
     * Translates named settings into StoreEditor put, remove and removeAll calls on fixed keys.
     * When or whether the edits take effect is up to the wrapped StoreEditor.
     */
    public static final class ConfigEditor {
        /**
         * Every write and clear of this editor goes to this one StoreEditor; the reference is
         * fixed at construction.
         */
        private final ConfigStore.StoreEditor store;

        private ConfigEditor(ConfigStore.StoreEditor store) {
            this.store = store;
        }

        public void setStoredLong(long j) {
            // StoreEditor.putLong receives no key, so the target of this write is decided inside
            // StoreEditor.
            this.store.putLong(j);
        }

        public void setQuickLinkLongTimeoutAtFirst(boolean z) {
            this.store.put("K_QUICK_LINK_LONG_TIMEOUT_AT_FIRST", z);
        }

        public void setFlagsEnabled(boolean z) {
            // As with setStoredLong, no key is named; StoreEditor.putFlags chooses what is
            // written.
            this.store.putFlags(z);
        }

        public void clearCrRoomLinkAsyncEnabled() {
            this.store.remove("K_CR_ROOM_LINK_ASYNC_ENABLED");
        }

        public void clearCustomDnsSettings() {
            // After this call, getCustomDnsConfig reads the enabled flag as false and returns the
            // all -1 config.
            this.store.removeAll("K_CUSTOM_DNS_ENABLED", "K_CUSTOM_DNS_FEATURES", "K_CUSTOM_DNS_TIMEOUT", "K_CUSTOM_DNS_CHANCES");
        }

        public void setCrRoomLinkAsyncEnabled(boolean z) {
            this.store.put("K_CR_ROOM_LINK_ASYNC_ENABLED", z);
        }

        public void setQuickLinkEnabled(boolean z) {
            this.store.put("K_QUICK_LINK_ENABLED", z);
        }

        public void setCustomDnsEnabled(boolean z) {
            this.store.put("K_CUSTOM_DNS_ENABLED", z);
        }

        public void clearTlsHostnameVerificationFailureLogEnabled() {
            this.store.remove("K_TLS_HOSTNAME_VERIFICATION_FAILURE_LOG_ENABLED");
        }

        public void setPreventAnrEnabled(boolean z) {
            this.store.put("K_PREVENT_ANR_ENABLED", z);
        }

        public void setTlsHostnameVerificationFailureLogEnabled(boolean z) {
            this.store.put("K_TLS_HOSTNAME_VERIFICATION_FAILURE_LOG_ENABLED", z);
        }

        public void clearPreventAnrEnabled() {
            this.store.remove("K_PREVENT_ANR_ENABLED");
        }

        public void setPreventServiceAnrEnabled(boolean z) {
            this.store.put("K_PREVENT_SERVICE_ANR_ENABLED", z);
        }

        public void clearPreventServiceAnrEnabled() {
            this.store.remove("K_PREVENT_SERVICE_ANR_ENABLED");
        }

        public void setV2LoginTimeoutBackgroundHandlerEnabled(boolean z) {
            this.store.put("K_V2_LOGIN_TIMEOUT_BACKGROUND_HANDLER_ENABLED", z);
        }

        public void clearV2LoginTimeoutBackgroundHandlerEnabled() {
            this.store.remove("K_V2_LOGIN_TIMEOUT_BACKGROUND_HANDLER_ENABLED");
        }

        public void setLogoutAwaitSafePointEnabled(boolean z) {
            this.store.put("K_LOGOUT_AWAIT_SAFE_POINT_ENABLED", z);
        }

        public void setFcsNextEnabled(boolean z) {
            this.store.put("K_FCS_NEXT_ENABLED", z);
        }

        public void clearFcsNextSettings() {
            // The K_FCS_NEXT_FALLBACK key is not removed here; clearFcsNextFallback removes it
            // separately.
            this.store.removeAll("K_FCS_NEXT_ENABLED", "K_FCS_NEXT_MULTIPART_UPLOAD_THRESHOLD_IN_MB");
        }

        public void setFcsNextFallback(boolean z) {
            this.store.put("K_FCS_NEXT_FALLBACK", z);
        }

        public void clearFcsNextFallback() {
            this.store.remove("K_FCS_NEXT_FALLBACK");
        }

        public void setLinkWebsocketProbeAndroidEnabled(boolean z) {
            this.store.put("K_LINK_WEBSOCKET_PROBE_ANDROID_ENABLED", z);
        }

        public void clearLinkWebsocketProbeAndroid() {
            // Removes the enabled flag and all six timing keys together, so every probe getter
            // returns to its class-load default.
            this.store.removeAll("K_LINK_WEBSOCKET_PROBE_ANDROID_ENABLED", "K_LINK_WEBSOCKET_PROBE_ANDROID_DELAY_MAX", "K_LINK_WEBSOCKET_PROBE_ANDROID_PROBE_TIMEOUT", "K_LINK_WEBSOCKET_PROBE_ANDROID_CONNECT_TIMEOUT", "K_LINK_WEBSOCKET_PROBE_ANDROID_READ_TIMEOUT", "K_LINK_WEBSOCKET_PROBE_ANDROID_WRITE_TIMEOUT", "K_LINK_WEBSOCKET_PROBE_ANDROID_CALL_TIMEOUT");
        }

        public void clearLinkNextAndroid() {
            // Removes the link bitmask and all related keys. Afterwards the mask reads as 1
            // (WebSocket bit only), the failed count as 1, the QUIC idle timeout as 60000, and
            // both QUIC int settings as 2.
            this.store.removeAll("K_LINK_NEXT_ANDROID_ENABLED", "K_LINK_NEXT_ANDROID_ON_FAILED_COUNT", "K_LINK_NEXT_ANDROID_CONNECT_TIMEOUT", "K_LINK_NEXT_ANDROID_SKIP_ON_ERROR", "K_LINK_NEXT_ANDROID_MANUAL_RETRY", "K_LINK_NEXT_ANDROID_QUIC_IDLE_TIMEOUT", "K_LINK_NEXT_ANDROID_QUIC_CONGESTION_MODE", "K_LINK_NEXT_ANDROID_QUIC_MIN_REDUNDANT_PACKETS");
        }

        public void setLinkWebsocketProbeAndroidDelayMax(long j) {
            this.store.put("K_LINK_WEBSOCKET_PROBE_ANDROID_DELAY_MAX", j);
        }

        public void setLinkWebsocketProbeAndroidProbeTimeout(long j) {
            this.store.put("K_LINK_WEBSOCKET_PROBE_ANDROID_PROBE_TIMEOUT", j);
        }

        public void setLinkWebsocketProbeAndroidConnectTimeout(long j) {
            this.store.put("K_LINK_WEBSOCKET_PROBE_ANDROID_CONNECT_TIMEOUT", j);
        }

        public void setLinkWebsocketProbeAndroidReadTimeout(long j) {
            this.store.put("K_LINK_WEBSOCKET_PROBE_ANDROID_READ_TIMEOUT", j);
        }

        public void setLinkWebsocketProbeAndroidWriteTimeout(long j) {
            this.store.put("K_LINK_WEBSOCKET_PROBE_ANDROID_WRITE_TIMEOUT", j);
        }

        public void setLinkWebsocketProbeAndroidCallTimeout(long j) {
            this.store.put("K_LINK_WEBSOCKET_PROBE_ANDROID_CALL_TIMEOUT", j);
        }

        public void setLinkNextAndroidEnabled(int i) {
            // The int is stored as given. Bits 1, 2 and 4 are tested by the WebSocket, QUIC and
            // TLS link getters; for example, storing 6 sets the QUIC and TLS bits.
            this.store.put("K_LINK_NEXT_ANDROID_ENABLED", i);
        }

        public void setLinkNextAndroidOnFailedCount(int i) {
            this.store.put("K_LINK_NEXT_ANDROID_ON_FAILED_COUNT", i);
        }

        public void setLinkNextAndroidConnectTimeout(long j) {
            this.store.put("K_LINK_NEXT_ANDROID_CONNECT_TIMEOUT", j);
        }

        public void setLinkNextAndroidSkipOnError(boolean z) {
            this.store.put("K_LINK_NEXT_ANDROID_SKIP_ON_ERROR", z);
        }

        public void setLinkNextAndroidManualRetry(boolean z) {
            this.store.put("K_LINK_NEXT_ANDROID_MANUAL_RETRY", z);
        }

        public void setLinkNextAndroidQuicIdleTimeout(long j) {
            this.store.put("K_LINK_NEXT_ANDROID_QUIC_IDLE_TIMEOUT", j);
        }

        public void setLinkNextAndroidQuicCongestionMode(int i) {
            this.store.put("K_LINK_NEXT_ANDROID_QUIC_CONGESTION_MODE", i);
        }

        public void setLinkNextAndroidQuicMinRedundantPackets(int i) {
            this.store.put("K_LINK_NEXT_ANDROID_QUIC_MIN_REDUNDANT_PACKETS", i);
        }

        public void setFcsNextMultipartUploadThresholdInMb(int i) {
            this.store.put("K_FCS_NEXT_MULTIPART_UPLOAD_THRESHOLD_IN_MB", i);
        }

        public void setQuickLinkTimeout(int i) {
            this.store.put("K_QUICK_LINK_TIMEOUT", i);
        }

        public void setQuickLinkConnectTimeout(int i) {
            this.store.put("K_QUICK_LINK_CONNECT_TIMEOUT", i);
        }

        public void setQuickLinkReuseTtl(int i) {
            this.store.put("K_QUICK_LINK_REUSE_TTL", i);
        }

        public void setDownloadPenaltyEnabled(boolean z) {
            this.store.put("K_DOWNLOAD_PENALTY_ENABLED", z);
        }

        public void clearDownloadPenaltySettings() {
            // The minimum, maximum and enabled keys are removed in one call, so the getters return
            // false, 500 and 1000.
            this.store.removeAll("K_DOWNLOAD_PENALTY_ENABLED", "K_DOWNLOAD_PENALTY_DELAY_MAX", "K_DOWNLOAD_PENALTY_DELAY_MIN");
        }

        public void setDownloadPenaltyDelayMin(int i) {
            this.store.put("K_DOWNLOAD_PENALTY_DELAY_MIN", i);
        }

        public void setDownloadPenaltyDelayMax(int i) {
            this.store.put("K_DOWNLOAD_PENALTY_DELAY_MAX", i);
        }

        public void setForegroundReconnectStrategyEnabled(boolean z) {
            this.store.put("K_FOREGROUND_RECONNECT_STRATEGY_ENABLED", z);
        }

        public void setOfflineSendRecoveryEnabled(boolean z) {
            this.store.put("K_OFFLINE_SEND_RECOVERY_ENABLED", z);
        }

        public void clearOfflineSendRecoveryEnabled() {
            this.store.remove("K_OFFLINE_SEND_RECOVERY_ENABLED");
        }

        public void setCrReconnectStatusStrategyEnabled(boolean z) {
            this.store.put("K_CR_RECONNECT_STATUS_STRATEGY_ENABLED", z);
        }

        public void clearCrReconnectStatusStrategyEnabled() {
            this.store.remove("K_CR_RECONNECT_STATUS_STRATEGY_ENABLED");
        }

        public void setV2LoginStateMachineTimeoutCallbackEnabled(boolean z) {
            this.store.put("K_V2_LOGIN_STATE_MACHINE_TIMEOUT_CALLBACK_ENABLED", z);
        }

        public void clearV2LoginStateMachineTimeoutCallbackEnabled() {
            this.store.remove("K_V2_LOGIN_STATE_MACHINE_TIMEOUT_CALLBACK_ENABLED");
        }

        public void setMainProcessInitWaitPushClientStartupEnabled(boolean z) {
            this.store.put("K_MAIN_PROCESS_INIT_WAIT_PUSH_CLIENT_STARTUP_ENABLED", z);
        }

        public void clearMainProcessInitWaitPushClientStartupEnabled() {
            this.store.remove("K_MAIN_PROCESS_INIT_WAIT_PUSH_CLIENT_STARTUP_ENABLED");
        }

        public void setMsgDbUidGuardEnabled(boolean z) {
            this.store.put("K_MSG_DB_UID_GUARD_ENABLED", z);
        }

        public void setAggressivePingEnabled(boolean z) {
            this.store.put("K_AGGRESSIVE_PING_ENABLED", z);
        }

        public void setNetworkTracePingCount(int i) {
            // Out-of-range input is replaced by the default before it is stored, so the stored
            // value always passes the getter's own range check. For example, 7 is stored as 1.
            this.store.put("K_NETWORK_TRACE_PING_COUNT", ABTestConfigHelper.clampNetworkTrace(i, 1, 3, 1));
        }

        public void setNetworkTracePingTimeout(int i) {
            this.store.put("K_NETWORK_TRACE_PING_TIMEOUT", ABTestConfigHelper.clampNetworkTrace(i, 1, 30, 5));
        }

        public void setNetworkTraceMaxHop(int i) {
            this.store.put("K_NETWORK_TRACE_MAX_HOP", ABTestConfigHelper.clampNetworkTrace(i, 1, 255, 30));
        }

        public void setNetworkTraceChancePerHop(int i) {
            this.store.put("K_NETWORK_TRACE_CHANCE_PER_HOP", ABTestConfigHelper.clampNetworkTrace(i, 1, 10, 1));
        }

        public void setNetworkTracePingIp(String str) {
            // A null or empty IP is stored as the default IP current at write time, rather than
            // being left empty.
            this.store.put("K_NETWORK_TRACE_PING_IP", ABTestConfigHelper.resolvePingIp(str));
        }

        public void setNetworkTraceTracerouteTimeout(int i) {
            this.store.put("K_NETWORK_TRACE_TRACEROUTE_TIMEOUT", ABTestConfigHelper.clampNetworkTrace(i, 1, 5, 1));
        }

        public void setNetworkTracePacketSize(int i) {
            // The packet size range is 1..1024 with default 64. For example, 2000 is stored as 64.
            this.store.put("K_NETWORK_TRACE_PACKET_SIZE", ABTestConfigHelper.clampNetworkTrace(i, 1, 1024, 64));
        }

        public void clearNetworkTraceSettings() {
            // Removes all seven network trace keys, including the packet size key, which no getter
            // in this class reads.
            this.store.removeAll("K_NETWORK_TRACE_PING_COUNT", "K_NETWORK_TRACE_PING_TIMEOUT", "K_NETWORK_TRACE_MAX_HOP", "K_NETWORK_TRACE_CHANCE_PER_HOP", "K_NETWORK_TRACE_PING_IP", "K_NETWORK_TRACE_TRACEROUTE_TIMEOUT", "K_NETWORK_TRACE_PACKET_SIZE");
        }

        public void setRemoteAgentSleepEnabled(boolean z) {
            this.store.put("K_REMOTE_AGENT_SLEEP_ENABLED", z);
        }

        public void setRemoteAgentSleepLongMs(long j) {
            this.store.put("K_REMOTE_AGENT_SLEEP_LONG_MS", j);
        }

        public void setRemoteAgentSleepShortMs(long j) {
            this.store.put("K_REMOTE_AGENT_SLEEP_SHORT_MS", j);
        }

        public void clearRemoteAgentSleepSettings() {
            this.store.removeAll("K_REMOTE_AGENT_SLEEP_ENABLED", "K_REMOTE_AGENT_SLEEP_LONG_MS", "K_REMOTE_AGENT_SLEEP_SHORT_MS");
        }

        public void setRemoteAgentResponseCompat(boolean z) {
            this.store.put("K_REMOTE_AGENT_RESPONSE_COMPAT", z);
        }

        public void setDisableV1SingleProcess(boolean z) {
            this.store.put("K_DISABLE_V1_SINGLE_PROCESS", z);
        }

        public void setUiConfigMode(int i) {
            this.store.put("K_UI_CONFIG_MODE", i);
        }

        public void clearUiConfigMode() {
            this.store.remove("K_UI_CONFIG_MODE");
        }

        public void setPushConfigMode(int i) {
            this.store.put("K_PUSH_CONFIG_MODE", i);
        }

        public void clearPushConfigMode() {
            this.store.remove("K_PUSH_CONFIG_MODE");
        }

        public void setDualStackRacingEnabled(boolean z) {
            this.store.put("K_DUAL_STACK_RACING_ENABLED", z);
        }

        public void setDualStackRacingFallback(Boolean z) {
            // Unboxing throws NullPointerException if z is null, so callers must pass a non-null
            // Boolean.
            this.store.put("K_DUAL_STACK_RACING_FALLBACK", z.booleanValue());
        }

        public void clearDualStackRacingFallback() {
            this.store.remove("K_DUAL_STACK_RACING_FALLBACK");
        }

        public void setDualStackRacingDelay(long j) {
            this.store.put("K_DUAL_STACK_RACING_DELAY", j);
        }

        public void setDualStackRacingTtl(long j) {
            this.store.put("K_DUAL_STACK_RACING_TTL", j);
        }

        public void setDualStackRacingWaitAllConnections(boolean z) {
            this.store.put("K_DUAL_STACK_RACING_WAIT_ALL_CONNECTIONS", z);
        }

        public void setDualStackRacingPreferredFamily(String str) {
            this.store.put("K_DUAL_STACK_RACING_PREFERRED_FAMILY", str);
        }

        public void clearDualStackRacingSettings() {
            // The fallback key that isDualStackRacingEnabled reads is not in this list;
            // clearDualStackRacingFallback removes it on its own.
            this.store.removeAll("K_DUAL_STACK_RACING_ENABLED", "K_DUAL_STACK_RACING_DELAY", "K_DUAL_STACK_RACING_TTL", "K_DUAL_STACK_RACING_WAIT_ALL_CONNECTIONS", "K_DUAL_STACK_RACING_PREFERRED_FAMILY");
        }

        public void setCrMultiLinkConfig(String str) {
            this.store.put("K_CR_MULTI_LINK_CONFIG", str);
        }

        public void setCrMultiLinkLbsTimeout(int i) {
            this.store.put("K_CR_MULTI_LINK_LBS_TIMEOUT", i);
        }

        public void clearCrMultiLinkSettings() {
            // Removes both the config string and the LBS timeout written by
            // setCrMultiLinkLbsTimeout.
            this.store.removeAll("K_CR_MULTI_LINK_CONFIG", "K_CR_MULTI_LINK_LBS_TIMEOUT");
        }

        public void setCrImMultiLinkConfig(String str) {
            // Setting a config also turns the enabled flag on, so isCrImMultiLinkEnabled becomes
            // true whatever string is passed. There is no setter here that writes the flag on its
            // own.
            this.store.put("K_CR_IM_MULTI_LINK_ENABLED", true);
            this.store.put("K_CR_IM_MULTI_LINK_CONFIG", str);
        }

        public void clearCrImMultiLinkSettings() {
            // Removes the flag and the config together, which returns isCrImMultiLinkEnabled to
            // false.
            this.store.removeAll("K_CR_IM_MULTI_LINK_ENABLED", "K_CR_IM_MULTI_LINK_CONFIG");
        }

        public void setV2RoomLinkLbsReuseMode(Integer reuseMode) {
            // A null or invalid mode removes the key instead of storing it, so a bad input resets
            // the setting rather than throwing. The null check runs first, which keeps
            // isValidValue from seeing null.
            if (reuseMode == null || !V2RoomLinkLbsReuseMode.isValidValue(reuseMode)) {
                clearV2RoomLinkLbsReuseMode();
            } else {
                this.store.put("K_V2_ROOM_LINK_LBS_REUSE_MODE", reuseMode.intValue());
            }
        }

        public void clearV2RoomLinkLbsReuseMode() {
            this.store.remove("K_V2_ROOM_LINK_LBS_REUSE_MODE");
        }

        public void setCustomDnsFeatures(int i) {
            this.store.put("K_CUSTOM_DNS_FEATURES", i);
        }

        public void setCustomDnsTimeout(int i) {
            this.store.put("K_CUSTOM_DNS_TIMEOUT", i);
        }

        public void setCustomDnsChances(int i) {
            this.store.put("K_CUSTOM_DNS_CHANCES", i);
        }

        public void clearQuickLinkSettings() {
            // Removes all five quick link keys. Afterwards the getters return true for both
            // boolean keys, 5 for the connect timeout, 14400 for the reuse TTL, and heartbeat
            // seconds plus five for the timeout.
            this.store.removeAll("K_QUICK_LINK_ENABLED", "K_QUICK_LINK_TIMEOUT", "K_QUICK_LINK_CONNECT_TIMEOUT", "K_QUICK_LINK_LONG_TIMEOUT_AT_FIRST", "K_QUICK_LINK_REUSE_TTL");
        }
    }
}
