/*
 * How BizManager sends a request: ACK for one the server does not answer, so nothing waits for it.
 */
package com.netease.nimlib.biz.option;

public enum RequestOption {
    ACK,
    DEFAULT
}
