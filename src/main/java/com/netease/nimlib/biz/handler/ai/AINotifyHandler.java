/*
 * Takes the AI service's pushes: the chunks of a streamed answer, kept in the request cache in
 * index order and each told to the listeners, and the whole answer, which ends a plain call or a
 * stream; the cache then drops the call. A push for a call the cache doesn't know is dropped.
 */
package com.netease.nimlib.biz.handler.ai;

import com.netease.nimlib.ai.AINotificationCenter;
import com.netease.nimlib.ai.RequestCache;
import com.netease.nimlib.ai.cache.RankedItem;
import com.netease.nimlib.biz.handler.BaseHandler;
import com.netease.nimlib.biz.request.ai.AIServiceIds;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.ai.model.NIMAIModelStreamCallChunk;
import com.netease.nimlib.sdk.ai.params.NIMAIModelCallContent;
import com.netease.nimlib.sdk.ai.result.NIMAIModelCallResult;
import com.netease.nimlib.sdk.ai.result.NIMAIModelStreamCallResult;
import com.netease.nimlib.v2.ai.AiProtocolTransfer;
import com.netease.nimlib.v2.ai.model.AiModelCallResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AINotifyHandler extends BaseHandler {

    private static final String TAG = "AINotifyHandler";

    @Override
    public void handle(BaseEvent event) {
        if (event.getCommandId() == AIServiceIds.STREAM_CHUNK) {
            onChunk(event);
        } else if (event.getCommandId() == AIServiceIds.CALL_RESULT) {
            onResult(event);
        }
    }

    /**
     * Tags: 1 the AI account, 3 the request id, 4 the chunk's text, 5 its index, 6 its time, 7 its
     * type.
     */
    private void onChunk(BaseEvent event) {
        PushPacket packet = event.getPacket();
        String requestId = packet.getString(3);
        RequestCache cache = RequestCache.getInstance();
        if (cache.getRequest(requestId) == null) {
            Logger2.warn(TAG, "chunk for unknown request " + requestId + ", dropped");
            return;
        }
        NIMAIModelStreamCallChunk chunk = new NIMAIModelStreamCallChunk(packet.getString(4), packet.getLong(6), packet.getInt(7), packet.getInt(5));
        cache.addSortedItem(requestId, new RankedItem(chunk.getIndex(), chunk));
        cache.updateRequestTime(requestId, System.currentTimeMillis());
        AINotificationCenter.postProxyAIModelStreamCall(new NIMAIModelStreamCallResult(event.getResCode(), packet.getString(1), requestId, chunk, null));
    }

    private void onResult(BaseEvent event) {
        AiModelCallResult result = AiProtocolTransfer.parseModelCallResult(event.getPacket());
        String requestId = result.getRequestId();
        RequestCache cache = RequestCache.getInstance();
        if (cache.getRequest(requestId) == null) {
            Logger2.warn(TAG, "answer for unknown request " + requestId + ", dropped");
            return;
        }
        NIMAIModelCallContent content = contentFromJson(result.getContentJson());
        if (cache.isInShortCache(requestId)) {
            cache.removeSortedSet(requestId);
            cache.clearStreamData(requestId);
            cache.removeRequest(requestId);
            AINotificationCenter.postProxyAIModelStreamCall(new NIMAIModelStreamCallResult(event.getResCode(), result.getAccountId(), requestId, null, content));
        } else {
            cache.removeRequest(requestId);
            AINotificationCenter.postProxyAIModelCall(new NIMAIModelCallResult(event.getResCode(), result.getAccountId(), requestId, content));
        }
    }

    /**
     * The content as AIProtocolTransfer writes it: "msg" and "type"; null when there is none.
     */
    private static NIMAIModelCallContent contentFromJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            return new NIMAIModelCallContent(object.optString("msg"), object.optInt("type"));
        } catch (JSONException e) {
            Logger2.warn(TAG, "bad answer content " + json);
            return null;
        }
    }
}
