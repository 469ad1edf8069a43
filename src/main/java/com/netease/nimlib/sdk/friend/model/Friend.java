/*
 * A friend of the account logged in.
 */
package com.netease.nimlib.sdk.friend.model;

public interface Friend {

    String getAccount();

    String getAlias();

    String getExtension();
}
