/*
 * The AI service: AI accounts, proxy calls to their models (whole or streamed answers) and
 * stopping a stream; answers go to the listeners.
 */
package com.netease.nimlib.sdk.ai;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.ai.model.NIMAIUser;
import com.netease.nimlib.sdk.ai.params.NIMAIModelStreamCallStopParams;
import com.netease.nimlib.sdk.ai.params.NIMProxyAIModelCallParams;

import java.util.List;

public interface NIMAIService {

    void addAIListener(NIMAIListener listener);

    void removeAIListener(NIMAIListener listener);

    InvocationFuture<List<NIMAIUser>> getAIUserList();

    InvocationFuture<Void> proxyAIModelCall(NIMProxyAIModelCallParams params);

    InvocationFuture<Void> stopAIModelStreamCall(NIMAIModelStreamCallStopParams params);
}
