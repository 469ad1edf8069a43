/*
 * Told of the answers to proxy AI model calls: a whole answer, or a stream's chunks and its end.
 */
package com.netease.nimlib.sdk.ai;

import com.netease.nimlib.sdk.ai.result.NIMAIModelCallResult;
import com.netease.nimlib.sdk.ai.result.NIMAIModelStreamCallResult;

public interface NIMAIListener {

    void onProxyAIModelCall(NIMAIModelCallResult result);

    void onProxyAIModelStreamCall(NIMAIModelStreamCallResult result);
}
