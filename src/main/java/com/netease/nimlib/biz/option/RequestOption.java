/*
 * How BizManager sends a request: ACK for one the server does not answer, so nothing waits for it;
 * DEFAULT for one whose answer is waited for.
 */
package com.netease.nimlib.biz.option;

public enum RequestOption {
    ACK,
    DEFAULT
}
