/*
 * What a login state machine needs of its login settings: the login timeout, how many connects
 * a login may try, and whether another config is a different login.
 */
package com.netease.nimlib.v2.network;

public interface LoginConfig {

    long getTimeout();

    int getRetryCount();

    boolean differsFrom(LoginConfig other);
}
