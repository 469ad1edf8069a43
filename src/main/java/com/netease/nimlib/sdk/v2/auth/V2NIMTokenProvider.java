/*
 * Gives the token of a dynamic-token login.
 */
package com.netease.nimlib.sdk.v2.auth;

public interface V2NIMTokenProvider {

    String getToken(String accountId);
}
