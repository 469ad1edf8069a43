/*
 * How a login proves the account: the static token given at login (default), a token from the
 * token provider, or a third party's check.
 */
package com.netease.nimlib.sdk.v2.auth.enums;

public enum V2NIMLoginAuthType {
    V2NIM_LOGIN_AUTH_TYPE_DEFAULT,
    V2NIM_LOGIN_AUTH_TYPE_DYNAMIC_TOKEN,
    V2NIM_LOGIN_AUTH_TYPE_THIRD_PARTY
}
