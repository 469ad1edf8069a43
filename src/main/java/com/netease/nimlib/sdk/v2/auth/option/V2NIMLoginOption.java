/*
 * Mutable set of login settings, filled through setters and read back through getters, with no
 * checks between the two. Most fields are wrapper or reference types left null until their setter
 * is called, so a reader can tell an unset value from false or zero. Only two fields start with
 * values: resetReconnectDelayAfterLogin starts as false, and maxWaitNetworkInterval starts from
 * the public default constant. The route config is held by reference. Because V2NIMRouteConfig
 * fields are final, sharing one instance between options cannot leak changes.
 */
package com.netease.nimlib.sdk.v2.auth.option;

import com.netease.nimlib.sdk.v2.auth.V2NIMLoginExtensionProvider;
import com.netease.nimlib.sdk.v2.auth.V2NIMTokenProvider;
import com.netease.nimlib.sdk.v2.auth.config.V2NIMRouteConfig;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncLevel;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginAuthType;

/**
 * 登录选项
 */
public class V2NIMLoginOption {

    /**
     * Initial value of maxWaitNetworkInterval, public so callers can restore or compare against
     * the default.
     */
    public static final int MAX_WAIT_NETWORK_INTERVAL_DEFAULT = 30;
    /**
     * 授权类型
     */
    private V2NIMLoginAuthType authType;
    /**
     * Boolean wrapper, so getCheckClientExclusive returns null rather than false until
     * setCheckClientExclusive is called.
     */
    private Boolean checkClientExclusive;
    /**
     * 是否强制登录
     */
    private Boolean forceMode;
    private V2NIMLoginExtensionProvider loginExtensionProvider;
    /**
     * 是否离线模式
     */
    private Boolean offlineMode;
    /**
     * 重试次数
     */
    private Integer retryCount;
    private V2NIMRouteConfig routeConfig;
    /**
     * Primitive, so it is never null and reads false unless set.
     */
    private boolean resetReconnectDelayAfterLogin = false;
    private V2NIMDataSyncLevel syncLevel;
    /**
     * Wrapper type, null until setTimeout is called. No unit or range is enforced here.
     */
    private Long timeout;
    private V2NIMTokenProvider tokenProvider;
    /**
     * Starts at 30 through MAX_WAIT_NETWORK_INTERVAL_DEFAULT. The setter stores any int unchanged,
     * including zero or negative values.
     */
    private int maxWaitNetworkInterval = MAX_WAIT_NETWORK_INTERVAL_DEFAULT;

    public V2NIMLoginAuthType getAuthType() {
        return authType;
    }

    /**
     * Android 客户端互斥模式
     */
    public Boolean getCheckClientExclusive() {
        return checkClientExclusive;
    }

    /**
     * 是否强制登录
     */
    public Boolean getForceMode() {
        return forceMode;
    }

    public V2NIMLoginExtensionProvider getLoginExtensionProvider() {
        return loginExtensionProvider;
    }

    public int getMaxWaitNetworkInterval() {
        return maxWaitNetworkInterval;
    }

    /**
     * 是否离线模式
     */
    public Boolean getOfflineMode() {
        return offlineMode;
    }

    /**
     * 重试次数
     */
    public Integer getRetryCount() {
        return retryCount;
    }

    public V2NIMRouteConfig getRouteConfig() {
        return routeConfig;
    }

    /** 是否登录后重置重连延迟，默认为 false */
    public boolean isResetReconnectDelayAfterLogin() {
        return resetReconnectDelayAfterLogin;
    }

    public V2NIMDataSyncLevel getSyncLevel() {
        return syncLevel;
    }

    public Long getTimeout() {
        return timeout;
    }

    public V2NIMTokenProvider getTokenProvider() {
        return tokenProvider;
    }

    public void setAuthType(V2NIMLoginAuthType authType) {
        this.authType = authType;
    }

    public void setCheckClientExclusive(Boolean checkClientExclusive) {
        this.checkClientExclusive = checkClientExclusive;
    }

    public void setForceMode(Boolean forceMode) {
        this.forceMode = forceMode;
    }

    public void setLoginExtensionProvider(V2NIMLoginExtensionProvider loginExtensionProvider) {
        this.loginExtensionProvider = loginExtensionProvider;
    }

    /**
     * Stored as given with no bounds check.
     */
    public void setMaxWaitNetworkInterval(int maxWaitNetworkInterval) {
        this.maxWaitNetworkInterval = maxWaitNetworkInterval;
    }

    public void setOfflineMode(Boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public void setResetReconnectDelayAfterLogin(boolean resetReconnectDelayAfterLogin) {
        this.resetReconnectDelayAfterLogin = resetReconnectDelayAfterLogin;
    }

    /**
     * 重试次数
     */
    public void setRetryCount(Integer retryCount) {
        // Null is accepted and clears a previously set count.
        this.retryCount = retryCount;
    }

    /**
     * Keeps the caller's instance rather than a copy.
     */
    public void setRouteConfig(V2NIMRouteConfig routeConfig) {
        this.routeConfig = routeConfig;
    }

    public void setSyncLevel(V2NIMDataSyncLevel syncLevel) {
        this.syncLevel = syncLevel;
    }

    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    public void setTokenProvider(V2NIMTokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    @Override
    public String toString() {
        // Unset wrapper fields appear as "null". The providers and routeConfig are rendered by
        // their own toString, so a set route config shows nested, e.g.
        // routeConfig=V2NIMRouteConfig{routeEnabled=true, routeEnvironment='null'}.
        return "V2NIMLoginOption{" +
                "retryCount=" + retryCount +
                ", timeout=" + timeout +
                ", forceMode=" + forceMode +
                ", offlineMode=" + offlineMode +
                ", authType=" + authType +
                ", tokenProvider=" + tokenProvider +
                ", loginExtensionProvider=" + loginExtensionProvider +
                ", syncLevel=" + syncLevel +
                ", routeConfig=" + routeConfig +
                ", resetReconnectDelayAfterLogin=" + resetReconnectDelayAfterLogin +
                ", maxWaitNetworkInterval=" + maxWaitNetworkInterval +
                '}';
    }

}
