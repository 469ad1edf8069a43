/*
 * The V2 event for one step of a streamed answer to a proxy AI model call.
 */
package com.netease.nimlib.v2.ai.event;

import com.netease.nimlib.sdk.ai.result.NIMAIModelStreamCallResult;

public class ProxyAIModelStreamCallEvent {

    private final NIMAIModelStreamCallResult result;

    public ProxyAIModelStreamCallEvent(NIMAIModelStreamCallResult result) {
        this.result = result;
    }

    public NIMAIModelStreamCallResult getResult() {
        return result;
    }
}
