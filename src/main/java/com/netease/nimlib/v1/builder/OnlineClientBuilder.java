/*
 * Deprecated fluent builder for OnlineClient values. Chained setters record eight fields, and
 * build() copies them onto a fresh OnlineClientImpl through its setters. A static helper reads the
 * device id back out of a client. The private constructor leaves builder() as the only way to get
 * an instance. Calling build() again yields a new object holding the builder's current values.
 */
package com.netease.nimlib.v1.builder;

import com.netease.nimlib.biz.OnlineClientImpl;
import com.netease.nimlib.sdk.auth.OnlineClient;

@Deprecated
public final class OnlineClientBuilder {
    private String clientIp;
    private int clientType;
    private String consId;
    private int customClientType;
    private String customTag;
    private String deviceId;
    private long loginTime;
    private String os;

    private OnlineClientBuilder() {
    }

    public static OnlineClientBuilder builder() {
        return new OnlineClientBuilder();
    }

    /**
     * Returns the device id only for OnlineClientImpl instances. Any other implementation gives
     * null, and so does null input, because instanceof is false for null.
     */
    public static String getD(OnlineClient onlineClient) {
        if (onlineClient instanceof OnlineClientImpl) {
            return ((OnlineClientImpl) onlineClient).getDeviceId();
        }
        return null;
    }

    public OnlineClient build() {
        // Fields never set are copied as Java defaults: 0 for the ints and the long, and null for
        // the strings.
        OnlineClientImpl impl = new OnlineClientImpl();
        impl.setClientType(clientType);
        impl.setOs(os);
        impl.setLoginTime(loginTime);
        impl.setClientIp(clientIp);
        impl.setConsId(consId);
        impl.setDeviceId(deviceId);
        impl.setCustomTag(customTag);
        impl.setCustomClientType(customClientType);
        return impl;
    }

    public OnlineClientBuilder clientIp(String clientIp) {
        this.clientIp = clientIp;
        return this;
    }

    public OnlineClientBuilder clientType(int clientType) {
        this.clientType = clientType;
        return this;
    }

    public OnlineClientBuilder consId(String consId) {
        this.consId = consId;
        return this;
    }

    public OnlineClientBuilder customClientType(int customClientType) {
        this.customClientType = customClientType;
        return this;
    }

    public OnlineClientBuilder customTag(String customTag) {
        this.customTag = customTag;
        return this;
    }

    public OnlineClientBuilder deviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public OnlineClientBuilder loginTime(long loginTime) {
        this.loginTime = loginTime;
        return this;
    }

    public OnlineClientBuilder os(String os) {
        this.os = os;
        return this;
    }
}
