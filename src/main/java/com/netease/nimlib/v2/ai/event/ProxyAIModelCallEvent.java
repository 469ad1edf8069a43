/*
 * The V2 event for a whole answer to a proxy AI model call.
 */
package com.netease.nimlib.v2.ai.event;

import com.netease.nimlib.sdk.ai.result.NIMAIModelCallResult;

public class ProxyAIModelCallEvent {

    private final NIMAIModelCallResult result;

    public ProxyAIModelCallEvent(NIMAIModelCallResult result) {
        this.result = result;
    }

    public NIMAIModelCallResult getResult() {
        return result;
    }
}
