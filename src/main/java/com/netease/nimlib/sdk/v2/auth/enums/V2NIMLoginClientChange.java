/*
 * How the list of the account's other logged-in clients changed: the whole list, a client that
 * logged in, a client that logged out.
 */
package com.netease.nimlib.sdk.v2.auth.enums;

public enum V2NIMLoginClientChange {
    V2NIM_LOGIN_CLIENT_CHANGE_LIST,
    V2NIM_LOGIN_CLIENT_CHANGE_LOGIN,
    V2NIM_LOGIN_CLIENT_CHANGE_LOGOUT
}
