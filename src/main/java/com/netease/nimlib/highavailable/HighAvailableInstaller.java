/*
 * Connects the high-availability runtime to SDK services. install hands the runtime a
 * RuntimeAdapter, and the runtime can then call through it for network state, IP support, logging,
 * the console-log switch, A/B test settings, native library loading and the FCS force-refresh
 * task. Each adapter method forwards to an SDK helper. The force-refresh query and completion
 * calls both build the task owner from the current app key and account, so they refer to the same
 * owner only while those values stay the same.
 */
package com.netease.nimlib.highavailable;

import android.content.Context;

import com.netease.nim.highavailable.HighAvailableRuntime;
import com.netease.nimlib.SdkConfig;

/**
 * 高可用组件依赖初始化
 */
final class HighAvailableInstaller {

    /**
     * Creates a new adapter on each call and passes it to the runtime.
     */
    public static void install() {
        HighAvailableRuntime.setAdapter(new RuntimeAdapter());
    }

    public static final class RuntimeAdapter implements HighAvailableRuntime.Adapter {

        /**
         * The private constructor means only the enclosing installer can create adapters.
         */
        private RuntimeAdapter() {
        }

        @Override
        public boolean isNetworkConnected(Context context) {
            return com.netease.nimlib.argcheck.NetworkUtils.isNetworkConnected(context);
        }

        @Override
        public boolean[] getIpSupport(Context context) {
            return com.netease.nimlib.network.IpSupportUtil.getIpSupport(context);
        }

        @Override
        public int log(int level, String tag, String msg, Throwable tr) {
            return com.netease.nimlib.log.file.core.Logger2.log(level, tag, msg, tr);
        }

        @Override
        public boolean printToLogcat() {
            return com.netease.nimlib.log.debug.LogDesensitizer.isSdkConsoleLogEnabled();
        }

        @Override
        public long getFcsMultipartUploadThresholdInBytes() {
            // Converts megabytes to bytes using long arithmetic, so 100 MB becomes 104857600 bytes
            // with no int overflow.
            return com.netease.nimlib.abtest.ABTestConfigHelper.getFcsNextMultipartUploadThresholdInMb() * 1024L * 1024L;
        }

        @Override
        public HighAvailableRuntime.ForceRefreshTask queryFcsForceRefreshTask() {
            com.netease.nimlib.biz.RefreshTask refreshTask = com.netease.nimlib.biz.ForceRefreshTaskManager.getInstance().queryTask(
                    com.netease.nimlib.biz.TaskOwner.create(SdkConfig.getAppKey(), com.netease.nimlib.AppConfig.getAccount()),
                    com.netease.nimlib.biz.ForceRefreshType.FCS);
            // When there is no pending FCS task, the runtime receives null.
            if (refreshTask == null) {
                return null;
            }

            // The SDK task is kept as the raw object so that markFcsForceRefreshTaskCompleted can
            // cast it back later.
            return new HighAvailableRuntime.ForceRefreshTask(refreshTask, refreshTask.getId());
        }

        @Override
        public void markFcsForceRefreshTaskCompleted(HighAvailableRuntime.ForceRefreshTask forceRefreshTask) {
            // Ignores null and any wrapper whose raw object is not an SDK RefreshTask, such as one
            // not produced by queryFcsForceRefreshTask.
            if (forceRefreshTask != null && forceRefreshTask.getRawTask() instanceof com.netease.nimlib.biz.RefreshTask) {
                com.netease.nimlib.biz.ForceRefreshTaskManager.getInstance().markTaskCompleted(
                        com.netease.nimlib.biz.TaskOwner.create(SdkConfig.getAppKey(), com.netease.nimlib.AppConfig.getAccount()),
                        (com.netease.nimlib.biz.RefreshTask) forceRefreshTask.getRawTask());
            }
        }

        @Override
        public boolean loadLibrary(String libraryName) {
            return com.netease.nimlib.argcheck.LibraryUtil.loadLibrary(libraryName);
        }

        @Override
        public boolean tlsHostnameVerificationFailureLogEnabled() {
            return com.netease.nimlib.abtest.ABTestConfigHelper.isTlsHostnameVerificationFailureLogEnabled();
        }

        @Override
        public boolean isIpv6Win(String linkTypeStr) {
            // While dual-stack racing is switched off, IPv6 is never reported as the winner,
            // whatever the link type.
            if (!com.netease.nimlib.abtest.ABTestConfigHelper.isDualStackRacingEnabled()) {
                return false;
            }

            return com.netease.nimlib.push.net.IpRaceStatus.isIpv6Win(parseNetworkType(linkTypeStr));
        }

        /**
         * Maps a link type name to the enum by exact, case-sensitive constant name. Null, empty or
         * unknown names, such as a lowercase spelling, fall back to TCP.
         */
        private com.netease.nimlib.push.net.lbs.ServerAddress.LinkType parseNetworkType(String content) {
            if (content == null || content.length() == 0) {
                return com.netease.nimlib.push.net.lbs.ServerAddress.LinkType.TCP;
            }

            try {
                return com.netease.nimlib.push.net.lbs.ServerAddress.LinkType.valueOf(content);
            } catch (IllegalArgumentException e) {
                return com.netease.nimlib.push.net.lbs.ServerAddress.LinkType.TCP;
            }
        }
    }
}
