/*
 * Implements the AI service by building a request packet for each call, attaching the caller's
 * current invocation context, and passing it to the business manager. Each method returns null and
 * answers through that context. Listener registration just forwards to a shared notification
 * center. Model calls and stream stops share the request cache. A model call is refused when its
 * request id is already cached, and the id is cached after a successful response. A successful
 * stop clears the cached state for its id. Bad parameters get code 414 at once, and nothing is
 * sent.
 */
package com.netease.nimlib.biz.service;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.ai.AINotificationCenter;
import com.netease.nimlib.ai.AIProtocolTransfer;
import com.netease.nimlib.ai.RequestCache;
import com.netease.nimlib.ai.constant.AIStreamChunkType;
import com.netease.nimlib.avsignalling.handler.HandlerUtils;
import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.biz.callback.ResponseCallback;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.request.ai.AIModelCallRequest;
import com.netease.nimlib.biz.request.ai.AIStreamStopRequest;
import com.netease.nimlib.biz.request.ai.AIUserListRequest;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.ai.NIMAIListener;
import com.netease.nimlib.sdk.ai.NIMAIService;
import com.netease.nimlib.sdk.ai.model.NIMAIUser;
import com.netease.nimlib.sdk.ai.params.NIMAIModelStreamCallStopParams;
import com.netease.nimlib.sdk.ai.params.NIMProxyAIModelCallParams;
import com.netease.nimlib.task.ServiceRemoteBase;

import java.util.List;

/**
 * AI 服务实现类。
 *
 */
public class AIServiceImpl extends ServiceRemoteBase implements NIMAIService {

    @Override
    public void addAIListener(NIMAIListener listener) {
        AINotificationCenter.addListener(listener);
    }

    @Override
    public InvocationFuture<List<NIMAIUser>> getAIUserList() {
        PushPacket packet = new PushPacket();
        BaseRequest request = new AIUserListRequest(packet);
        request.setRequestContext(getCurrent());

        // Sent with plain send rather than sendWithCallback, so no cache bookkeeping runs when
        // this answer arrives.
        BizManager.getInstance().send(request);
        return null;
    }

    @Override
    public InvocationFuture<Void> proxyAIModelCall(NIMProxyAIModelCallParams aIUserCallParams) {
        // A null or invalid parameter object is rejected before the cache is consulted, so no id
        // check happens for it.
        if (aIUserCallParams == null || !aIUserCallParams.isValid()) {
            Logger2.error("NIMAIService", "proxyAIModelCall params is invalid");
            getCurrent().setCode(414).reply();
            return null;
        }
        String requestId = aIUserCallParams.getRequestId();
        RequestCache requestCache = RequestCache.getInstance();

        // An id counts as used only after an earlier call with it succeeded, as the callback below
        // shows. So two calls with the same id that are both still in flight both pass this check,
        // and so does a retry after a failure.
        boolean isUsed = requestCache.isInIdCache(requestId);
        if (isUsed) {
            Logger2.error("NIMAIService", "proxyAIModelCall requestId has used,requestId = " + requestId);
            // Replies with code 414, passing the message text and the id as separate pieces.
            HandlerUtils.sendConcatenated("proxyAIModelCall requestId has used,requestId = ", requestId, getCurrent(), 414);
            return null;
        }

        // The params are converted to the wire packet only after both checks pass.
        PushPacket proxyCallPacket = AIProtocolTransfer.toProxyCallPacket(aIUserCallParams);

        BaseRequest request = new AIModelCallRequest(proxyCallPacket);
        request.setRequestContext(getCurrent());


        ResponseCallback onResult = new ResponseCallback(request) {
            @Override
            public void onResponse(BaseEvent response) {
                // The default handling runs for every response, once the id is marked used (only
                // on success), so the caller told of the answer finds it used.
                if (response.isSuccess()) {
                    RequestCache.getInstance().addToIdCache(requestId);
                }
                super.onResponse(response);
            }
        };
        BizManager.getInstance().sendWithCallback(onResult);
        return null;
    }

    @Override
    public void removeAIListener(NIMAIListener listener) {
        AINotificationCenter.removeListener(listener);
    }

    @Override
    public InvocationFuture<Void> stopAIModelStreamCall(NIMAIModelStreamCallStopParams streamStopParams) {
        if (streamStopParams == null) {
            Logger2.error("NIMAIService", "stopAIModelStreamCall params is null");
            getCurrent().setError(414, "stopAIModelStreamCall params is null").reply();
            return null;
        }

        // Null and invalid params get separate messages but the same code 414.
        if (!streamStopParams.isValid()) {
            Logger2.error("NIMAIService", "stopAIModelStreamCall params is invalid");
            getCurrent().setError(414, "stopAIModelStreamCall params is invalid").reply();
            return null;
        }

        final String requestId = streamStopParams.getRequestId();

        // The stop packet is filled field by field: tag 2 holds the request id, 4 the app key, 3
        // the agent chunk type value and 6 the account id from the params.
        PushPacket packet = new PushPacket();
        packet.put(2, requestId);
        packet.put(4, AppConfig.getAppKey());
        packet.put(3, AIStreamChunkType.AI_STREAM_CHUNK_TYPE_AGENT.getValue());
        packet.put(6, streamStopParams.getAccountId());

        BaseRequest request = new AIStreamStopRequest(packet);
        request.setRequestContext(getCurrent());


        ResponseCallback onResult = new ResponseCallback(request) {
            @Override
            public void onResponse(BaseEvent response) {
                // Local state for this id is cleared only on success. After a failed stop, the
                // stream data, sorted set, request entry and blocked id all stay cached.
                if (response.isSuccess()) {
                    RequestCache cache = RequestCache.getInstance();
                    // This call takes no id, unlike the four after it.
                    cache.clearFinished();
                    cache.clearStreamData(requestId);
                    cache.removeSortedSet(requestId);
                    cache.removeRequest(requestId);
                    cache.removeBlockedId(requestId);
                }
                // Default handling runs after the cache cleanup, so whoever receives the answer
                // already sees the cleared state.
                super.onResponse(response);
            }
        };
        BizManager.getInstance().sendWithCallback(onResult);
        return null;
    }

}
