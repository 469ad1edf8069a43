/*
 * Another client logged in to the same account.
 */
package com.netease.nimlib.sdk.auth;

public interface OnlineClient {

    int getClientType();

    String getOs();

    long getLoginTime();

    String getClientIp();

    String getConsId();

    String getDeviceId();

    String getCustomTag();

    int getCustomClientType();
}
