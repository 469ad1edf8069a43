/*
 * How long an answer is still matched to its request after it came, in milliseconds.
 */
package com.netease.nimlib.sdk;

public class SecondTimeoutConfig {

    /**
     * For the answers to message sends; 0 or less keeps none.
     */
    public long sendMessageSecondTimeout;
}
