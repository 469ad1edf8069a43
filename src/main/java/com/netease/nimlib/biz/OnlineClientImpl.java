/*
 * Another client logged in to the same account, as the SDK keeps it.
 */
package com.netease.nimlib.biz;

import com.netease.nimlib.sdk.auth.OnlineClient;

/**
 * A mutable holder: each setter stores its value as given, with no check or conversion, and the
 * matching OnlineClient getter returns it; a field never set keeps the Java default, 0 for the
 * ints and long and null for the strings.
 */
public class OnlineClientImpl implements OnlineClient {

    /**
     * clientType and customClientType are separate ints, so setting one leaves the other
     * unchanged.
     */
    private int clientType;
    private String os;
    /**
     * Returned exactly as set; no unit or clock conversion happens here.
     */
    private long loginTime;
    private String clientIp;
    private String consId;
    private String deviceId;
    /**
     * Stays null until setCustomTag is called, and a null passed in is kept as null.
     */
    private String customTag;
    private int customClientType;

    @Override
    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    @Override
    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    @Override
    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    @Override
    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    @Override
    public String getConsId() {
        return consId;
    }

    public void setConsId(String consId) {
        this.consId = consId;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String getCustomTag() {
        return customTag;
    }

    public void setCustomTag(String customTag) {
        this.customTag = customTag;
    }

    @Override
    public int getCustomClientType() {
        return customClientType;
    }

    public void setCustomClientType(int customClientType) {
        this.customClientType = customClientType;
    }
}
