/*
 * Resolves the connection addresses for a chat room and reports each attempt to a
 * RoomTokenCallback. requestRoomToken picks one source per EnterChatRoomData: the configured LBS
 * servers over HTTP (with a high-availability retry), an app callback, or a request over the
 * existing IM link. Each path ends in one callback, and the pendingRequests map makes an older
 * request for the same room stale. Results land in lbsCache and in a runtime snapshot cache keyed
 * by app key. The get*RoomLink methods then pop addresses, fall back to per-room default queues,
 * and start token-checked background prefetches when a cached list runs out or expires.
 */
package com.netease.nimlib.chatroom;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.nim.highavailable.HighAvailableTool;
import com.netease.nim.highavailable.HighAvailableVoidCallback;
import com.netease.nimlib.argcheck.Clock;
import com.netease.nimlib.argcheck.CollectionUtils;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.BuilderUtil;
import app.bridge.StringUtils;
import text.MessageFormatter;
import com.netease.nimlib.RuntimeFlags;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.abtest.ABTestConfigHelper;
import com.netease.nimlib.appservice.LbsAddressProvider;
import com.netease.nimlib.avsignalling.handler.HandlerUtils;
import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.biz.NetworkStates;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.biz.callback.ResponseCallback;
import com.netease.nimlib.concurrent.handler.HandlerManager;
import com.netease.nimlib.highavailable.HighAvailableManager;
import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.net.http.client.NimHttpClient;
import com.netease.nimlib.plugin.PluginManager;
import com.netease.nimlib.push.net.lbs.LbsCacheEntry;
import com.netease.nimlib.push.net.lbs.LbsListCache;
import com.netease.nimlib.push.net.lbs.LbsTokenCache;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.protocol.request.RoomLinkRequest;
import com.netease.nimlib.push.protocol.request.RoomTokenRequest;
import com.netease.nimlib.push.protocol.response.RoomLinkResponse;
import com.netease.nimlib.push.protocol.response.RoomTokenResponse;
import com.netease.nimlib.report.LbsRecordManager;
import com.netease.nimlib.report.ReportManager;
import com.netease.nimlib.report.constant.ReportConstants.CallerSource;
import com.netease.nimlib.report.model.LbsRecord;
import com.netease.nimlib.v2.SyncManager;

/**
 * Process-wide singleton. All of its state is shared across rooms and keyed by room id, so each
 * public method has to be given the same room id string that requestRoomToken used.
 */
public class RoomLinkManager {
    private static final String TAG = "RoomLinkLbs";
    private static RoomLinkManager instance = new RoomLinkManager();
    /**
     * Created lazily by getHandler. It is volatile so that the double-checked read there sees a
     * fully built Handler.
     */
    private volatile Handler handler;

    /**
     * Round-robin cursor into the LBS server list. requestRoomTokenFromLbsList uses
     * lbsFailureCount % size, so with 3 servers and 4 counted failures the next request goes to
     * index 1. It grows only on counted failures and is never reset here.
     */
    private int lbsFailureCount = 0;

    /**
     * Per-room address cache. A value is either an LbsListCache (from LBS or IM-link responses, or
     * a restored snapshot) or an LbsTokenCache (from room-token responses or the app callback).
     * Readers choose by type, so swapping one kind for the other changes which get*RoomLink branch
     * serves the room. Access is guarded by synchronizing on the map itself.
     */
    private final Map<String, LbsCacheEntry> lbsCache = new HashMap<>();
    /**
     * Per-room default address queues, loaded on demand by tryLoadDefaultLinks and drained one
     * address per poll. An empty queue is kept on purpose, so later loads report that it is used
     * up instead of reloading it.
     */
    private final Map<String, Queue<LinkAddress>> defaultLinkQueues = new ConcurrentHashMap<>();
    /**
     * Holds at most one live RoomRequest per room. Results are accepted only while the request
     * object is still the mapped value, compared by identity, and finishing a request removes it.
     */
    private final Map<String, RoomRequest> pendingRequests = new HashMap<>();
    /**
     * Freshness state for each room's list cache: time, ttl, token and a copy of the enter data.
     * It decides when a cached list needs a background refresh.
     */
    private final Map<String, PrefetchCacheEntry> prefetchStates = new ConcurrentHashMap<>();
    /**
     * Keys of prefetches in flight, in the form appKey:roomId. A second prefetch for the same key
     * is dropped until the first one clears its key on success or failure.
     */
    private final Map<String, Boolean> prefetchKeys = new HashMap<>();
    /**
     * Last address handed out per room, including null when a cache poll came back empty.
     * getLinkAddress and getLastSelectedLink read it.
     */
    private final Map<String, LinkAddress> selectedLinks = new HashMap<>();
    /**
     * Source of PrefetchCacheEntry tokens. It starts at 1 and increments on every saved state, so
     * the token 0 used by prefetchLbsCache never matches a stored state.
     */
    private final AtomicLong generation = new AtomicLong(1L);

    private RoomLinkManager() {
    }

    public static RoomLinkManager getInstance() {
        return instance;
    }

    /**
     * Drops every list cache and token cache for all rooms, plus all freshness state. Pending
     * requests, prefetch keys, default queues and selected links are left untouched.
     */
    public void clearRoomLinks() {
        synchronized (lbsCache) {
            lbsCache.clear();
            LogUtil.log("enter chat room with %s, clear room link");
        }
        prefetchStates.clear();
    }

    /**
     * Clearing pending requests first means callbacks still in flight find no current request and
     * are ignored. Only LbsListCache entries are then removed, so token caches survive. All
     * freshness state and in-flight prefetch keys are forgotten as well.
     */
    public void reset() {
        synchronized (pendingRequests) {
            pendingRequests.clear();
        }
        clearLbsCache();
        prefetchStates.clear();
        synchronized (prefetchKeys) {
            prefetchKeys.clear();
        }
    }

    /**
     * Formats the last selected address as host:port; host h and port 8080 give h:8080. Returns
     * null when nothing has been selected for the room.
     */
    public String getLinkAddress(final String roomId) {
        LinkAddress linkAddress = getLastSelectedLink(roomId);
        if (linkAddress == null) {
            return null;
        } else {
            return linkAddress.host + ":" + linkAddress.port;
        }
    }

    public LinkAddress getLastSelectedLink(String roomId) {
        return selectedLinks.get(roomId);
    }

    /**
     * Cancels the room's cache entry in place without removing it from lbsCache. A missing entry
     * is ignored.
     */
    public void cancelLbsCache(final String roomId) {
        synchronized (lbsCache) {
            LbsCacheEntry cache = lbsCache.get(roomId);
            if (cache != null) {
                cache.cancel();
            }
        }
    }

    /**
     * Same effect as cancelLbsCache: the entry is cancelled but stays mapped.
     */
    public void releaseLbsCache(final String roomId) {
        synchronized (lbsCache) {
            LbsCacheEntry cache = lbsCache.get(roomId);
            if (cache != null) {
                cache.cancel();
            }
        }
    }
    /**
     * Removing the pending request first makes any result still in flight for this room stale.
     * After that, the room's list cache, its freshness state and every prefetch key ending in
     * :roomId are dropped. A token cache for the room is kept.
     */
    public void clearRoomCache(String roomId) {
        synchronized (pendingRequests) {
            pendingRequests.remove(roomId);
        }
        clearRoomLinkCache(roomId);
        clearPrefetchKeysForRoom(roomId);
    }

    /**
     * Discards the room's default queue, so the next tryLoadDefaultLinks resolves the defaults
     * again.
     */
    public synchronized void clearDefaultLinks(String roomId) {
        if (defaultLinkQueues.isEmpty()) {
            return;
        }
        defaultLinkQueues.remove(roomId);
    }

    /**
     * Removes a queue only if it exists and is empty. A fully drained default list can then be
     * loaded afresh, while a partly used one keeps its position.
     */
    public synchronized void resetExhaustedDefaultLinks(String roomId) {
        Collection<LinkAddress> links = defaultLinkQueues.get(roomId);
        if (links != null && links.isEmpty()) {
            defaultLinkQueues.remove(roomId);
            Logger2.d(TAG, "reset exhausted default link addresses, roomId=" + roomId);
        }
    }

    /**
     * Used when a restored snapshot satisfies the request. The default queue is discarded and the
     * callback gets 200 once, since the field is nulled after the call.
     */
    private void completeRequest(String roomId, RoomRequest request) {
        clearDefaultLinks(roomId);
        RoomTokenCallback callback = request.callback;
        if (callback != null) {
            callback.onGetRoomToken(200);
            request.callback = null;
        }
    }

    /**
     * Returns whether the room has default addresses left. An existing queue is never reloaded, so
     * once every default has been polled this returns false until resetExhaustedDefaultLinks or
     * clearDefaultLinks removes the queue. Otherwise DefaultLinkSource is asked for the app key,
     * and an invalid result leaves no queue behind.
     */
    public synchronized boolean tryLoadDefaultLinks(String roomId, String appKey) {
        Queue<LinkAddress> links = defaultLinkQueues.get(roomId);
        if (links != null) {
            return !links.isEmpty();
        }
        DefaultLinkSource.DefaultLinkResult defaultLinkResult = DefaultLinkSource.resolve(appKey);
        if (!defaultLinkResult.isValid()) {
            Logger2.e(TAG,
                    "getLinkFromDefault skip, roomId=" + roomId +
                            ", effectiveAppKey=" + appKey +
                            ", source=" + defaultLinkResult.getSource() +
                            ", region=" + defaultLinkResult.getRegion() +
                            ", regionSource=" + defaultLinkResult.getRegionSource() +
                            ", invalidLinkCount=" + defaultLinkResult.getInvalidLinkCount() +
                            ", diagnostic=" + defaultLinkResult.getDiagnostic());
            return false;
        }
        List<LinkAddress> defaultLinks = defaultLinkResult.getDefaultLinks();
        Logger2.d(TAG,
                "getLinkFromDefault success, roomId=" + roomId +
                        ", effectiveAppKey=" + appKey +
                        ", source=" + defaultLinkResult.getSource() +
                        ", region=" + defaultLinkResult.getRegion() +
                        ", regionSource=" + defaultLinkResult.getRegionSource() +
                        ", invalidLinkCount=" + defaultLinkResult.getInvalidLinkCount() +
                        ", defaultLinkCount=" + defaultLinks.size());
        // A concurrent deque lets pollDefaultLink take addresses without holding this object's
        // monitor.
        Queue<LinkAddress> queue = new ConcurrentLinkedDeque<>(defaultLinks);
        defaultLinkQueues.put(roomId, queue);
        return true;
    }

    /**
     * Reports the whole remaining queue before taking its head, so the report includes the address
     * being selected. With queue [a, b], the report lists a and b, and a is returned and recorded
     * as selected. An empty or missing queue returns null without any report.
     */
    private LinkAddress pollDefaultLink(String roomId, String reason) {
        Queue<LinkAddress> queue = defaultLinkQueues.get(roomId);
        if (queue == null || queue.isEmpty()) {
            return null;
        } else {
            reportLinkSelection(roomId, new ArrayList<>(queue));
            LinkAddress address = queue.poll();
            Logger2.d(TAG, reason + ", roomId=" + roomId);
            selectedLinks.put(roomId, address);
            return address;
        }
    }

    private void reportLinkSelection(String roomId, List<LinkAddress> links) {
        ReportManager.getInstance().recordLinks(roomId, links);
    }

    /**
     * Double-checked lazy creation of the handler that runs asynchronous LBS HTTP results. The
     * second read inside the lock stops two threads from each creating a handler.
     */
    private Handler getHandler() {
        Handler current = this.handler;
        if (current == null) {
            synchronized (this) {
                current = this.handler;
                if (current == null) {
                    current = HandlerManager.getInstance().getHandler("ChatRoomLbs");
                    this.handler = current;
                }
            }
        }
        return current;
    }

    /**
     * Converts the request timeout to whole seconds with a floor of 15: 10000 ms gives 10, which
     * is raised to 15, and 30000 ms gives 30. It is used only by the IM-link token request and the
     * log line.
     */
    private static int getLbsTimeoutSeconds() {
        return Math.max(SdkConfig.getTimeoutConfig().getRequestTimeoutMs() / 1000, 15);
    }

    /**
     * Rounds the LBS timeout up to whole seconds with a minimum of 1: 1500 ms gives
     * (1500+999)/1000 = 2, and 0 ms gives 1.
     */
    private static int getRoomLinkFromImLinkTimeout() {
        int timeoutMs = LbsTimeouts.getTimeoutMs();
        int timeout = Math.max(1, (timeoutMs + 999) / 1000);
        Logger2.d(TAG, "getRoomLinkFromImLinkTimeout timeoutMs=" + timeoutMs + ", timeout=" + timeout);
        return timeout;
    }

    /**
     * Entry point. It registers a new RoomRequest for the room, which makes any older one stale,
     * clears earlier report state, then starts exactly one resolution path. Every path ends in one
     * onGetRoomToken call: 200 when an address source is ready, or an error code otherwise.
     */
    public void requestRoomToken(String roomId, RoomTokenCallback callback, EnterChatRoomData enterData) {
        RoomRequest request = new RoomRequest();
        request.roomId = roomId;
        request.callback = callback;
        registerPendingRequest(roomId, request);

        int timeOut = getLbsTimeoutSeconds();
        ReportManager.getInstance().clearRoomState(request.roomId);
        // LBS mode. An empty server list fails at once through handleLbsFailure with 415 and does
        // not advance the rotation counter. The independent, IM-link and default fallbacks there
        // still apply.
        if (enterData.isEnableLbs()) {
            // 走配置的 lbs 流程
            List<String> lbsList = LbsAddressProvider.getLbsAddresses();
            if (lbsList == null || lbsList.isEmpty()) {
                onLbsFailedNoFallback(enterData, request, "chatRoomLbsList empty");
                return;
            }
            // Overseas, the request never waits on HTTP. A usable runtime snapshot completes it at
            // once; otherwise a background prefetch fills the runtime snapshot for a later
            // attempt, and this request fails into the fallback chain right away.
            if (LbsTimeouts.isOverseas()) {
                // 海外：命中运行时缓存则直接完成，否则预取并立即失败，不等待 LBS
                RestoreResult restore = restoreRuntimeLbsCache(roomId, enterData, LbsScene.Scene_LBS);
                if (RestoreResult.isRestored(restore)) {
                    // finishLbsRequest marks the request as consumed and finished, so no later LBS
                    // result can answer it a second time.
                    finishLbsRequest(request, "restore snapshot",
                            () -> completeRequest(roomId, request));
                    return;
                }
                prefetchLbsCache(roomId, enterData, "overseas no-cache skip wait");
                onLbsFailedNoFallback(enterData, request, "overseas no-cache skip wait");
                return;
            }
            // The wait is armed before the HTTP request starts. The attempt is therefore cut off
            // after LbsTimeouts.getWaitTimeoutMs, whatever the HTTP timeout is.
            startLbsBoundedWait(enterData, request);
            requestRoomTokenFromLbsList(enterData, request, lbsList);
        } else if (enterData.isIndependentMode()) {
            // 上层自己搞定 token
            HandlerManager.getInstance().getMainHandler().post(() -> requestRoomTokenFromApp(enterData, request));
        } else if (ABTestConfigHelper.isCrImMultiLinkEnabled()) {
            // With the AB switch on, the room link list is requested over the IM link; otherwise
            // the room token request is used. Both pass 415 as the code reported when a failure
            // finds no default addresses.
            requestRoomLinkFromImLink(enterData, request, 415);
        } else {
            requestRoomTokenFromImLink(enterData, request, 415);
        }
        // Independent mode above runs the app's address callback on the main handler, so its
        // result arrives after this log line.
        LogUtil.log("send room token request, set timeout=" + timeOut * 1000 + ", room id=" + roomId + ", independent=" + enterData.isIndependentMode() + ", lbsMode=" + enterData.isEnableLbs());
    }

    /**
     * The app path passes no enter data. An app answer without valid links is therefore reported
     * to the callback as an error rather than falling back to default addresses.
     */
    private void requestRoomTokenFromApp(EnterChatRoomData enterData, RoomRequest request) {
        onRoomTokenResponseWithoutData(createRoomTokenFromApp(enterData), request, true);
    }

    /**
     * Picks the server by rotation: with servers [s0, s1, s2] and lbsFailureCount 5, index 5 % 3 =
     * 2 selects s2. Real requests and prefetches both use it.
     */
    private void requestRoomTokenFromLbsList(EnterChatRoomData enterData, RoomRequest request, List<String> lbsList) {
        int size = lbsList.size();
        String lbsUrl = lbsList.get(lbsFailureCount % size);
        getRoomTokenFromLbsByHttpClient(lbsUrl, enterData, request);
    }

    /**
     * Arms a timeout for the current request only. Bumping request.generation invalidates timers
     * armed earlier. Clearing lbsConsumed and boundedWaitTimedOut reopens the request for one LBS
     * outcome.
     */
    private void startLbsBoundedWait(EnterChatRoomData enterData, RoomRequest request) {
        int generation;
        synchronized (pendingRequests) {
            if (pendingRequests.get(request.roomId) != request) {
                Logger2.d(TAG, "startLbsBoundedWait skip stale request, roomId=" + request.roomId);
                return;
            }
            generation = request.generation + 1;
            request.generation = generation;
            request.lbsConsumed = false;
            request.boundedWaitTimedOut = false;
        }
        int timeoutMs = LbsTimeouts.getWaitTimeoutMs();
        Logger2.d(TAG, "startLbsBoundedWait roomId=" + request.roomId +
                ", generation=" + generation + ", waitTimeoutMs=" + timeoutMs);
        // The lambda captures this generation value, so onLbsBoundedWaitTimeout can tell this
        // timer from one armed by a later call.
        HandlerManager.getInstance().getMainHandler().postDelayed(
                () -> onBoundedWaitTimeout(enterData, request, generation), timeoutMs);
    }

    private void onBoundedWaitTimeout(EnterChatRoomData enterData, RoomRequest request, int generation) {
        onLbsBoundedWaitTimeout(enterData, request, generation);
    }

    /**
     * Takes the failure path only if the request is still current, the generation matches and no
     * LBS outcome has been consumed yet. It then reports 408 and counts a failure, which moves the
     * server rotation on. Because handleLbsFailure consumes the request, a successful LBS response
     * that arrives later only updates the runtime snapshot.
     */
    private void onLbsBoundedWaitTimeout(EnterChatRoomData enterData, RoomRequest request, int generation) {
        synchronized (pendingRequests) {
            if (pendingRequests.get(request.roomId) != request) {
                Logger2.d(TAG, "onLbsBoundedWaitTimeout skip stale request, roomId=" + request.roomId +
                        ", generation=" + generation);
                return;
            }
            if (generation != request.generation ||
                    request.lbsConsumed) {
                Logger2.d(TAG, "onLbsBoundedWaitTimeout skip, roomId=" + request.roomId +
                        ", generation=" + generation +
                        ", currentGeneration=" + request.generation +
                        ", consumed=" + request.lbsConsumed);
                return;
            }
            // Set under the lock before failing, so the flag shows up in the skip logs of any
            // later LBS callback.
            request.boundedWaitTimedOut = true;
        }
        handleLbsFailure(CallerSource.LBS, "", enterData, request, 408,
                HandlerUtils.concatStringInt(generation, "chatroom lbs bounded wait timeout, generation="));
    }


    /**
     * Asks for room tokens over the existing IM connection. A successful RoomTokenResponse goes
     * through onRoomTokenResponse with the enter data, so an answer without valid links still
     * falls back to default addresses. Any other response, null included, falls back with the
     * response code, or 415 for null.
     */
    private void requestRoomTokenFromImLink(EnterChatRoomData enterData, RoomRequest request, int fall_back_error_code) {
        int timeoutSeconds = getLbsTimeoutSeconds();
        RoomTokenRequest roomTokenRequest = new RoomTokenRequest(request.roomId);
        ResponseCallback callback = new ResponseCallback(roomTokenRequest, new RequestContext(0, timeoutSeconds)) {
            @Override
            public void onResponse(BaseEvent response) {
                if (response instanceof RoomTokenResponse && response.isSuccess()) {
                    onRoomTokenResponse((RoomTokenResponse) response, request, false, enterData, fall_back_error_code);
                } else {
                    int code = response == null ? 415 : response.getResCode();
                    scheduleDefaultFallback(enterData, request, "roomTokenFromImLinkFailed", code);
                }
            }
        };
        boolean sendResult = BizManager.getInstance().sendWithCallback(callback);
        Logger2.d(TAG, BuilderUtil.newBuilder("requestRoomTokenFromImLink send, accepted=", ", roomId=", sendResult)
                .append(request.roomId).append(", timeout=").append(timeoutSeconds).toString());
        // When the send is not accepted, the default fallback is scheduled at once with the
        // caller's fallback code.
        if (!sendResult) {
            scheduleDefaultFallback(enterData, request, "roomTokenFromImLinkSendRejected", fall_back_error_code);
        }
    }

    /**
     * Background refresh over the IM link for the Scene_IM case. It shares the appKey:roomId
     * collapse key with prefetchRoomToken, so an LBS prefetch and an IM-link prefetch for the same
     * room never run together. The request it creates is never registered in pendingRequests;
     * request.prefetch marks it, and it only updates caches.
     */
    private void prefetchImLinkRoomLink(String roomId, EnterChatRoomData enterData, String reason, long cacheToken) {
        String appKey = ChatRoomDataUtils.resolveAppKey(enterData);
        if (TextUtils.isEmpty(appKey)) {
            BuilderUtil.logJoined("prefetch im link skip empty appKey, roomId=", roomId, ", reason=", reason, TAG);
            return;
        }
        String key = StringUtils.join(appKey, ":", roomId);
        synchronized (prefetchKeys) {
            if (prefetchKeys.containsKey(key)) {
                Logger2.d(TAG, "prefetch im link collapsed, key=" + key + ", reason=" + reason);
                return;
            }
            prefetchKeys.put(key, Boolean.TRUE);
        }
        RoomRequest request = new RoomRequest();
        request.roomId = roomId;
        request.prefetch = true;
        request.prefetchKey = key;
        request.prefetchToken = cacheToken;
        BuilderUtil.logJoined("prefetch room link from im link, key=", key, ", reason=", reason, TAG);
        requestRoomLinkFromImLink(enterData, request, 415);
    }

    /**
     * Sends a room link request over the IM link, with a timeout derived from the LBS timeout. The
     * same method serves direct requests, the LBS failure fallback and prefetches.
     * fallbackErrorCode is what the callback gets if the failure path finds no default addresses.
     */
    private void requestRoomLinkFromImLink(EnterChatRoomData enterData, RoomRequest request, int fallbackErrorCode) {
        int timeoutSeconds = getRoomLinkFromImLinkTimeout();
        RoomLinkRequest roomLinkRequest = new RoomLinkRequest(request.roomId);
        ResponseCallback callback = new ResponseCallback(roomLinkRequest, new RequestContext(0, timeoutSeconds)) {
            @Override
            public void onResponse(BaseEvent response) {
                onRoomLinkFromImLinkResponse(enterData, request, response, fallbackErrorCode);
            }
        };
        boolean sendResult = BizManager.getInstance().sendWithCallback(callback);
        Logger2.d(TAG, BuilderUtil.newBuilder("requestRoomLinkFromImLink send, accepted=", ", roomId=", sendResult)
                .append(request.roomId).append(", timeout=").append(timeoutSeconds).toString());
        if (!sendResult) {
            finishRoomLinkFromImLinkFailed(enterData, request, 415, "13-42 im link send rejected", fallbackErrorCode);
        }
    }

    /**
     * Checks the reply in stages, and each failure goes to finishRoomLinkFromImLinkFailed: wrong
     * type or null, then a non-success code, then a body with no selectable address (which also
     * removes the matching runtime entry). A good body is saved as a runtime snapshot before the
     * prefetch check, so even a prefetch or a stale request leaves fresh addresses for later
     * restores.
     */
    private void onRoomLinkFromImLinkResponse(EnterChatRoomData enterData, RoomRequest request, BaseEvent response,
                                              int fallbackErrorCode) {
        if (!(response instanceof RoomLinkResponse)) {
            Logger2.e(TAG, "onRoomLinkFromImLinkResponse unexpected response, roomId=" + request.roomId +
                    ", response=" + response);
            finishRoomLinkFromImLinkFailed(enterData, request, 415, "unexpected response: " + response, fallbackErrorCode);
            return;
        }
        RoomLinkResponse linkResponse = (RoomLinkResponse) response;
        if (!linkResponse.isSuccess()) {
            String errorMsg = "code=" + linkResponse.getResCode();
            Logger2.e(TAG, "onRoomLinkFromImLinkResponse failed, roomId=" + request.roomId +
                    ", code=" + linkResponse.getResCode() + ", error=" + errorMsg);
            finishRoomLinkFromImLinkFailed(enterData, request, linkResponse.getResCode(), errorMsg, fallbackErrorCode);
            return;
        }
        String body = linkResponse.getBody();
        LbsResponse lbsResponse = LbsResponse.parse(body);
        // Uses the IM combine config, since this reply came over the IM link.
        List<LinkAddress> roomLinks = selectImLinkAddresses(lbsResponse.getTcpLinks(),
                lbsResponse.getWebsocketLinks(),
                lbsResponse.getQuicLinks());
        if (roomLinks.isEmpty()) {
            clearLinkSnapshot(enterData, lbsResponse);
            finishRoomLinkFromImLinkFailed(enterData, request, 415,
                    MessageFormatter.join("no addressed in response:", body), fallbackErrorCode);
            return;
        }
        saveLinkSnapshot(enterData, request.roomId, lbsResponse);
        // A prefetch reply only frees the collapse key and refreshes freshness state. No lbsCache
        // entry is written here; the saved snapshot is what later restores read.
        if (request.prefetch) {
            clearPrefetchKey(request.prefetchKey);
            boolean updated = refreshPrefetchCacheState(request.roomId, enterData, request.prefetchToken, lbsResponse);
            HandlerUtils.appendAndLogDebug(new StringBuilder("onRoomLinkFromImLinkResponse prefetch runtime cache state ")
                    .append(updated ? "updated" : "skipped").append(", roomId="), request.roomId, TAG);
            return;
        }
        // Only the request still registered for the room may install the list and answer the
        // callback. Otherwise the snapshot saved above is the only effect.
        if (!finishRoomRequest(request, "roomLinkFromImLinkResponse",
                () -> onRoomLinkFromImLinkSucceed(request, roomLinks, enterData, lbsResponse, body))) {
            HandlerUtils.appendAndLogDebug(new StringBuilder("onRoomLinkFromImLinkResponse skip stale request, roomId="),
                    request.roomId, TAG);
        }
    }

    /**
     * Installs the addresses as the room's list cache and records freshness with the response ttl
     * and a new token. It then drops default addresses, reports 200 and answers the callback once.
     */
    private void onRoomLinkFromImLinkSucceed(RoomRequest request, List<LinkAddress> roomLinks, EnterChatRoomData enterData,
                                             LbsResponse lbsResponse, String body) {
        putLbsCache(request.roomId, new LbsListCache(roomLinks));
        saveCacheState(request.roomId, enterData, Clock.now(), lbsResponse.getTtl());
        clearDefaultLinks(request.roomId);
        ReportManager.getInstance().recordResult(request.roomId, 200, CallerSource.CHATROOM_IM_LBS, body);
        RoomTokenCallback callback = request.callback;
        if (callback != null) {
            callback.onGetRoomToken(200);
            request.callback = null;
        }
    }

    /**
     * A prefetch failure only releases its collapse key. For a real request, a 200 code is
     * rewritten to 415 so a failure is never reported as success, and an empty message gets a
     * default text. The request is then finished once and falls back to defaults.
     */
    private void finishRoomLinkFromImLinkFailed(EnterChatRoomData enterData, RoomRequest request, int resCode,
                                                String errorMsg, int fallbackErrorCode) {
        if (request.prefetch) {
            clearPrefetchKey(request.prefetchKey);
            HandlerUtils.appendAndLogDebug(new StringBuilder("finishRoomLinkFromImLinkFailed prefetch finished, roomId=")
                    .append(request.roomId).append(", resCode=").append(resCode).append(", errorMessage="),
                    errorMsg, TAG);
            return;
        }
        int code = resCode == 200 ? 415 : resCode;
        String message = TextUtils.isEmpty(errorMsg) ? "13-42 im link request failed" : errorMsg;
        finishRoomRequest(request, "roomLinkFromImLinkFailed",
                () -> onRoomLinkFromImLinkFailed(request, code, message, enterData, fallbackErrorCode));
    }

    private void onRoomLinkFromImLinkFailed(RoomRequest request, int code, String message, EnterChatRoomData enterData,
                                            int fallbackErrorCode) {
        ReportManager.getInstance().recordResult(request.roomId, code, CallerSource.CHATROOM_IM_LBS, message);
        fallbackToDefaultLinksAfterFailure(enterData, request, "roomLinkFromImLinkFailed", fallbackErrorCode);
    }

    /**
     * Used for the app-callback path. Passing null enter data turns off the default fallback in
     * reportRoomTokenResult.
     */
    private void onRoomTokenResponseWithoutData(RoomTokenResponse response, RoomRequest request, boolean app) {
        onRoomTokenResponse(response, request, app, null, 415);
    }

    /**
     * finishRoomRequest removes the request and runs the report once. A stale or already finished
     * request only logs.
     */
    private void onRoomTokenResponse(RoomTokenResponse response, RoomRequest request, boolean app, EnterChatRoomData enterData, int fall_back_error_code) {
        if (!finishRoomRequest(request, "roomTokenResponse", () -> reportRoomTokenResult(app, response, request, enterData, fall_back_error_code))) {
            Logger2.d(TAG, "onRoomTokenResponse skip stale request, roomId=" + request.roomId +
                    ", fromUser=" + app + ", resCode=" + response.getResCode());
        }
    }

    /**
     * A success with at least one valid link installs an LbsTokenCache and passes 200 through. A
     * success without valid links either falls back to defaults when enter data is known
     * (returning early, since the fallback answers the callback) or rewrites the response to 415
     * with an error message. A failure is reported with its own code, and the callback always gets
     * the response's final code.
     */
    private void reportRoomTokenResult(boolean app, RoomTokenResponse response, RoomRequest request, EnterChatRoomData enterData, int fall_back_error_code) {
        CallerSource source = app ? CallerSource.USER : CallerSource.IM_LINK_V1;
        if (response.isSuccess()) {
            if (applyRoomLinks(request.roomId, response.getRoomLinks())) {
                ReportManager.getInstance().recordResult(request.roomId, 200, source, "");
            } else {
                if (enterData != null) {
                    ReportManager.getInstance().recordResult(request.roomId, 415, source, "no valid link in response");
                    fallbackToDefaultLinksAfterFailure(enterData, request, "roomTokenResponseEmpty", fall_back_error_code);
                    return;
                } else {
                    ReportManager.getInstance().recordResult(request.roomId, 415, source, "no valid link in response");
                    response.getHeader().setResCode(415);
                    response.setErrorMsg("no valid link in response");
                }
            }
        } else {
            ReportManager.getInstance().recordResult(request.roomId, response.getResCode(), source, response.getErrorMsg());
        }
        RoomTokenCallback callback = request.callback;
        if (callback != null) {
            callback.onGetRoomToken(response.getResCode());
            request.callback = null;
        }
    }

    /**
     * Rebuilds the room's list cache from the runtime snapshot cache. The room's own snapshot
     * wins; the app key's snapshot is the fallback and is stored as non-consumable, so
     * buildLinkSelection never refreshes it. Instead, a fallback or expired snapshot is prefetched
     * right away. The result reports whether a list was restored and whether that prefetch was
     * started.
     */
    private RestoreResult restoreRuntimeLbsCache(String roomId, EnterChatRoomData enterData, LbsScene scene) {
        String appKey = ChatRoomDataUtils.resolveAppKey(enterData);
        boolean prefetchTriggered = false;
        if (TextUtils.isEmpty(appKey)) {
            Logger2.d(TAG, "restore runtime lbs cache skip empty appKey, roomId=" + roomId);
            return new RestoreResult(false, false);
        }
        RuntimeLbsCache.Snapshot snapshot = RuntimeLbsCache.getRoomSnapshot(appKey, roomId);
        boolean appKeyFallback;
        // The assignment inside the condition runs only when no room snapshot exists, so a present
        // room snapshot is never replaced by the app-key one.
        if (snapshot == null && (snapshot = RuntimeLbsCache.getAppKeySnapshot(appKey)) != null) {
            appKeyFallback = true;
        } else {
            appKeyFallback = false;
        }
        if (snapshot != null && !snapshot.getLinks().isEmpty()) {
            List<LinkAddress> links = selectLinks(scene, snapshot.getTcpLinks(), snapshot.getWebsocketLinks(),
                    snapshot.getQuicLinks());
            if (links.isEmpty()) {
                Logger2.d(TAG, "restore runtime lbs cache has no selectable address, roomId=" + roomId);
                return new RestoreResult(false, false);
            }
            putLbsCache(roomId, new LbsListCache(links));
            saveRestoredCache(roomId, enterData, snapshot, !appKeyFallback);
            if (appKeyFallback || isExpired(snapshot)) {
                prefetchFromCacheState(roomId,
                        appKeyFallback ? "restore appKey fallback snapshot" : "restore expired room snapshot", scene);
                prefetchTriggered = true;
            }
            return new RestoreResult(true, prefetchTriggered);
        }
        return new RestoreResult(false, false);
    }

    /**
     * Order of preference: the next address from a list cache (which may start a refresh), then
     * from a token cache, then from the default queue. Returns null only when all three are empty.
     */
    public LinkAddress getResolvedRoomLink(String roomId) {
        LinkAddress selectedLink = selectCachedLink(roomId, true, LbsScene.Scene_LBS);
        if (selectedLink != null) {
            return selectedLink;
        }
        LinkAddress cacheLink = selectCache(roomId);
        if (cacheLink != null) {
            return cacheLink;
        }
        return pollDefaultLink(roomId, "getResolvedLbsRoomLink use default link");
    }

    /**
     * Serves the next cached list address, or restores one from the runtime snapshot. If the
     * restore already started a prefetch, prefetch is false on the second selection so the same
     * refresh is not asked for twice. Returns null when nothing can be restored; default addresses
     * are not consulted here.
     */
    public LinkAddress getRoomLink(String roomId, EnterChatRoomData enterData) {
        LinkAddress taken = selectCachedLink(roomId, true, LbsScene.Scene_LBS);
        if (taken != null) {
            return taken;
        }

        RestoreResult restore = restoreRuntimeLbsCache(roomId, enterData, LbsScene.Scene_LBS);
        if (!RestoreResult.isRestored(restore)) {
            return null;
        }

        boolean prefetch = !RestoreResult.isRefreshed(restore);
        return selectCachedLink(roomId, prefetch, LbsScene.Scene_LBS);
    }

    /**
     * IM-link variant. It tries the list cache, the token cache, a runtime restore (only when
     * enter data is given), then the default queue when useLast is true. Scene_IM sends any
     * refresh through prefetchImLinkRoomLink, and restores use the IM combine config.
     */
    public LinkAddress getImRoomLink(String roomId, EnterChatRoomData enterData, boolean useLast) {
        LinkAddress linkAddress = selectCachedLink(roomId, true, LbsScene.Scene_IM);
        if (linkAddress != null) {
            return linkAddress;
        }

        linkAddress = selectCache(roomId);
        if (linkAddress != null) {
            return linkAddress;
        }

        if (enterData != null) {
            RestoreResult restore = restoreRuntimeLbsCache(roomId, enterData, LbsScene.Scene_IM);
            if (RestoreResult.isRestored(restore)) {
                boolean prefetch = !RestoreResult.isRefreshed(restore);
                linkAddress = selectCachedLink(roomId, prefetch, LbsScene.Scene_IM);
                if (linkAddress != null) {
                    return linkAddress;
                }
            }
        }

        return getDefaultLink(roomId, useLast, "no 13-42 im link cache, getRoomLinkFromImLink use default link");
    }

    /**
     * App variant with no list cache and no restore: only a token cache or, when useLast is true,
     * the default queue.
     */
    public LinkAddress getAppRoomLink(String roomId, boolean useLast) {
        LinkAddress linkAddress = selectCache(roomId);
        if (linkAddress != null) {
            return linkAddress;
        }

        return getDefaultLink(roomId, useLast, "no app link cache, getAppRoomLink use default link");
    }

    /**
     * Takes the next address from the room's token cache only; list caches are ignored. The report
     * is sent after leaving the lock, using the address list captured inside it.
     */
    private LinkAddress selectCache(String roomId) {
        LinkAddress linkAddress = null;
        List<LinkAddress> reportLinks = null;
        synchronized (lbsCache) {
            LbsCacheEntry cache = lbsCache.get(roomId);
            if (cache instanceof LbsTokenCache) {
                linkAddress = takeSelectedLink(roomId, cache);
                if (linkAddress != null) {
                    reportLinks = cache.getAddresses();
                }
            }
        }
        if (linkAddress != null) {
            reportLinkSelection(roomId, reportLinks);
        }
        return linkAddress;
    }

    /**
     * Takes the next address from the room's list cache. When prefetch is true, it decides under
     * the lock whether the list is used up or expired. The prefetch itself starts through
     * restoreLinkSelection after the lock is released.
     */
    private LinkAddress selectCachedLink(String roomId, boolean prefetch, LbsScene scene) {
        LinkAddress linkAddress = null;
        LinkSelection linkSelection = null;
        List<LinkAddress> reportLinks = null;
        synchronized (lbsCache) {
            LbsCacheEntry cache = lbsCache.get(roomId);
            if (cache instanceof LbsListCache) {
                linkAddress = takeSelectedLink(roomId, cache);
                if (linkAddress != null) {
                    reportLinks = cache.getAddresses();
                    if (prefetch) {
                        linkSelection = buildLinkSelection(roomId, cache, scene);
                    }
                }
            }
        }
        if (linkAddress != null) {
            reportLinkSelection(roomId, reportLinks);
            restoreLinkSelection(linkSelection);
        }
        return linkAddress;
    }

    /**
     * Default addresses are handed out only when the caller allows it with useLast; otherwise this
     * returns null.
     */
    private LinkAddress getDefaultLink(String roomId, boolean useLast, String message) {
        if (useLast) {
            return pollDefaultLink(roomId, message);
        } else {
            return null;
        }
    }

    /**
     * Records the polled address, null included, so getLastSelectedLink always reflects the latest
     * poll for the room.
     */
    private LinkAddress takeSelectedLink(String roomId, LbsCacheEntry cache) {
        LinkAddress linkAddress = cache.pollNextAddress();
        selectedLinks.put(roomId, linkAddress);
        return linkAddress;
    }

    /**
     * Replaces any earlier request for the room. The older object then fails every identity check,
     * and its late results are dropped.
     */
    private void registerPendingRequest(String roomId, RoomRequest request) {
        synchronized (pendingRequests) {
            pendingRequests.put(roomId, request);
        }
    }

    /**
     * Claims the single LBS outcome slot of a current request. Returns false if a newer request
     * replaced it, or if a success, a failure or the bounded wait already consumed it. It does not
     * remove the request, so a fallback can still finish it.
     */
    private boolean tryConsumeLbsCallback(RoomRequest request, String reason) {
        synchronized (pendingRequests) {
            if (pendingRequests.get(request.roomId) != request) {
                Logger2.d(TAG, "tryConsumeLbsCallback skip stale request, roomId=" + request.roomId +
                        ", stage=" + reason + ", generation=" + request.generation);
                return false;
            }
            if (request.lbsConsumed) {
                Logger2.d(TAG, "tryConsumeLbsCallback skip consumed request, roomId=" + request.roomId +
                        ", stage=" + reason + ", generation=" + request.generation +
                        ", boundedWaitTimedOut=" + request.boundedWaitTimedOut);
                return false;
            }
            request.lbsConsumed = true;
            return true;
        }
    }

    /**
     * Terminal step shared by all paths. For the current, unfinished request it sets
     * terminalConsumed and removes it, then runs action outside the lock so callbacks never run
     * while pendingRequests is held. Returns whether action ran.
     */
    private boolean finishRoomRequest(RoomRequest request, String reason, Runnable action) {
        synchronized (pendingRequests) {
            if (pendingRequests.get(request.roomId) != request) {
                Logger2.d(TAG, "finishCurrentRoomRequest skip stale request, roomId=" + request.roomId +
                        ", stage=" + reason + ", generation=" + request.generation);
                return false;
            }
            if (request.terminalConsumed) {
                Logger2.d(TAG, "finishCurrentRoomRequest skip consumed request, roomId=" + request.roomId +
                        ", stage=" + reason + ", generation=" + request.generation);
                return false;
            }
            request.terminalConsumed = true;
            pendingRequests.remove(request.roomId);
        }
        action.run();
        return true;
    }

    /**
     * Stricter terminal step for LBS success. It also refuses when an LBS outcome was already
     * consumed, for example after the bounded wait timed out, and sets both flags before running
     * action.
     */
    private boolean finishLbsRequest(RoomRequest request, String reason, Runnable action) {
        synchronized (pendingRequests) {
            if (pendingRequests.get(request.roomId) != request) {
                Logger2.d(TAG, "finishCurrentLbsSuccess skip stale request, roomId=" + request.roomId +
                        ", stage=" + reason + ", generation=" + request.generation);
                return false;
            }
            if (request.lbsConsumed || request.terminalConsumed) {
                Logger2.d(TAG, "finishCurrentLbsSuccess skip consumed request, roomId=" + request.roomId +
                        ", stage=" + reason + ", generation=" + request.generation +
                        ", lbsConsumed=" + request.lbsConsumed +
                        ", terminalConsumed=" + request.terminalConsumed);
                return false;
            }
            request.lbsConsumed = true;
            request.terminalConsumed = true;
            pendingRequests.remove(request.roomId);
        }
        action.run();
        return true;
    }

    /**
     * Keeps only the links LinkAddress accepts; with none left, nothing is cached and false is
     * returned. Otherwise a new LbsTokenCache replaces whatever cache the room had.
     */
    private boolean applyRoomLinks(String roomId, List<String> roomLinks) {
        List<String> filteredRoomLinks = filterValidLinks(roomLinks, "roomTokenResponse", roomId);
        if (filteredRoomLinks.isEmpty()) {
            return false;
        }
        LbsTokenCache cache = new LbsTokenCache(roomId, null, null, 3);
        cache.setTokens(filteredRoomLinks.toArray(new String[filteredRoomLinks.size()]));
        synchronized (lbsCache) {
            lbsCache.put(roomId, cache);
            return true;
        }
    }

    private void putLbsCache(String roomId, LbsListCache cache) {
        synchronized (lbsCache) {
            lbsCache.put(roomId, cache);
        }
    }

    /**
     * Returns a new list of the candidates that parse into valid LinkAddress values, in their
     * original order. Null or empty input gives an empty list. Three candidates with one invalid
     * give two links and one error log with invalidCount=1.
     */
    private List<String> filterValidLinks(List<String> candidateLinks, String source, String roomId) {
        List<String> filtered = new ArrayList<>();
        if (candidateLinks == null || candidateLinks.isEmpty()) {
            BuilderUtil.logJoined("filter room link empty, source=", source, ", roomId=", roomId, TAG);
            return filtered;
        }
        int invalidCount = 0;
        for (String link : candidateLinks) {
            LinkAddress address = new LinkAddress(link);
            if (address.isValid()) {
                filtered.add(link);
            } else {
                invalidCount++;
            }
        }
        if (invalidCount > 0) {
            Logger2.e(TAG, MessageFormatter.buildMessage("filter invalid room links, source=", source,
                    ", roomId=", roomId,
                    ", invalidCount=").append(invalidCount)
                    .append(", validCount=").append(filtered.size()).toString());
        }
        return filtered;
    }

    /**
     * Keys are collected first and removed afterwards, since removing from the HashMap while
     * iterating its entry set would throw ConcurrentModificationException. Token caches survive.
     */
    private void clearLbsCache() {
        List<String> removeKeys = new ArrayList<>();
        synchronized (lbsCache) {
            for (Map.Entry<String, LbsCacheEntry> entry : lbsCache.entrySet()) {
                if (entry.getValue() instanceof LbsListCache) {
                    removeKeys.add(entry.getKey());
                }
            }
            for (String key : removeKeys) {
                lbsCache.remove(key);
            }
        }
    }

    /**
     * Removes the room's cache only when it is a list cache, and always removes the room's
     * freshness state.
     */
    private void clearRoomLinkCache(String roomId) {
        synchronized (lbsCache) {
            LbsCacheEntry entry = lbsCache.get(roomId);
            if (entry instanceof LbsListCache) {
                lbsCache.remove(roomId);
            }
        }
        prefetchStates.remove(roomId);
    }

    private void saveRestoredCache(String roomId, EnterChatRoomData enterData, RuntimeLbsCache.Snapshot entry, boolean consumable) {
        saveCacheState(roomId, enterData, entry.getTimestamp(), entry.getTtl(), consumable);
    }

    private void saveCacheState(String roomId, EnterChatRoomData enterData, long timestamp, long ttl) {
        saveCacheState(roomId, enterData, timestamp, ttl, true);
    }

    /**
     * Each save takes a fresh token from generation, so a prefetch that captured an older token
     * can no longer refresh this state. consumable false marks state restored from an app-key
     * snapshot.
     */
    private void saveCacheState(String roomId, EnterChatRoomData enterData, long timestamp, long ttl, boolean consumable) {
        prefetchStates.put(roomId, new PrefetchCacheEntry(roomId, enterData, timestamp, ttl, generation.getAndIncrement(), consumable));
    }

    /**
     * Accepts a prefetch result only when the room still has a list cache and the stored state has
     * the same app key and the token the prefetch started with. A missing list cache also drops
     * the state. The refreshed state gets a new token, so a second prefetch holding the old token
     * is skipped.
     */
    private boolean refreshPrefetchCacheState(String roomId, EnterChatRoomData enterData, long cacheToken, LbsResponse response) {
        String appKey = ChatRoomDataUtils.resolveAppKey(enterData);
        if (TextUtils.isEmpty(appKey)) {
            return false;
        }
        synchronized (lbsCache) {
            if (!(lbsCache.get(roomId) instanceof LbsListCache)) {
                prefetchStates.remove(roomId);
                return false;
            }
            PrefetchCacheEntry state = prefetchStates.get(roomId);
            if (state == null || !TextUtils.equals(PrefetchCacheEntry.getAppKey(state), appKey) ||
                    PrefetchCacheEntry.getToken(state) != cacheToken) {
                Logger2.d(TAG, "refreshPrefetchCacheState skip stale state, roomId=" + roomId +
                        ", effectiveAppKey=" + appKey +
                        ", prefetchCacheToken=" + cacheToken);
                return false;
            }
            saveCacheState(roomId, enterData, Clock.now(), response.getTtl());
            return true;
        }
    }

    private boolean isExpired(RuntimeLbsCache.Snapshot entry) {
        return isExpiredAt(entry.getTimestamp(), entry.getTtl());
    }

    /**
     * A ttl of 0 or less never expires. Otherwise expiry is strictly after the ttl: with timestamp
     * 1000 and ttl 500, now 1500 is still fresh and 1501 is expired.
     */
    private boolean isExpiredAt(long timestamp, long ttl) {
        return ttl > 0L && Clock.now() - timestamp > ttl;
    }

    /**
     * Returns a prefetch request only when the state is consumable and the list is either used up
     * or past its ttl. State without an app key, or non-consumable state from an app-key fallback,
     * never triggers one.
     */
    private LinkSelection buildLinkSelection(String roomId, LbsCacheEntry cache, LbsScene scene) {
        if (!(cache instanceof LbsListCache)) {
            return null;
        }
        PrefetchCacheEntry state = prefetchStates.get(roomId);
        if (state == null || TextUtils.isEmpty(PrefetchCacheEntry.getAppKey(state))) {
            return null;
        }
        LbsListCache listCache = (LbsListCache) cache;
        List<LinkAddress> links = listCache.getAddresses();
        int total = links == null ? 0 : listCache.getAddresses().size();
        // Used up means the consumed index has reached the last slot: with 3 addresses, consumed
        // index 2 qualifies. An empty list never counts as used up.
        boolean consumedLast = PrefetchCacheEntry.isConsumable(state) && total > 0 && listCache.getConsumedIndex() >= total - 1;
        boolean expired = PrefetchCacheEntry.isConsumable(state) && isExpiredAt(PrefetchCacheEntry.getTimestamp(state), PrefetchCacheEntry.getTtl(state));
        if (!consumedLast && !expired) {
            return null;
        }
        String reason = "v1 cache consumedLastAddress=" + consumedLast + ", expired=" + expired;
        return new LinkSelection(roomId, PrefetchCacheEntry.getData(state), reason, PrefetchCacheEntry.getToken(state), scene);
    }

    /**
     * Null means no refresh is needed.
     */
    private void restoreLinkSelection(LinkSelection selection) {
        if (selection == null) {
            return;
        }
        prefetchForScene(LinkSelection.getScene(selection), LinkSelection.getRoomId(selection),
                LinkSelection.getData(selection), LinkSelection.getReason(selection),
                LinkSelection.getCacheToken(selection));
    }

    /**
     * Needs the room's saved state to supply enter data and a token; without it nothing is
     * prefetched.
     */
    private void prefetchFromCacheState(String roomId, String reason, LbsScene scene) {
        PrefetchCacheEntry entry = prefetchStates.get(roomId);
        if (entry == null) {
            BuilderUtil.logJoined("prefetch skip missing cache state, roomId=", roomId, ", reason=", reason, TAG);
            return;
        }
        prefetchForScene(scene, roomId, PrefetchCacheEntry.getData(entry), reason, PrefetchCacheEntry.getToken(entry));
    }

    /**
     * Scene_IM refreshes over the IM link; every other scene refreshes over the LBS servers.
     */
    private void prefetchForScene(LbsScene scene, String roomId, EnterChatRoomData enterData, String reason, long cacheToken) {
        if (scene == LbsScene.Scene_IM) {
            prefetchImLinkRoomLink(roomId, enterData, reason, cacheToken);
        } else {
            prefetchRoomToken(roomId, enterData, reason, cacheToken);
        }
    }

    /**
     * Token 0 never matches a stored state, so this prefetch cannot refresh freshness state. Its
     * effect is the runtime snapshot written while its response is handled.
     */
    private void prefetchLbsCache(String roomId, EnterChatRoomData enterData, String reason) {
        prefetchRoomToken(roomId, enterData, reason, 0L);
    }

    /**
     * Deduplicates by appKey:roomId and releases the key again when there is no server list. The
     * request is never registered in pendingRequests; finishLbsSuccess and handleLbsFailure
     * recognise it by request.prefetch and only release the key and refresh state.
     */
    private void prefetchRoomToken(String roomId, EnterChatRoomData enterData, String reason, long cacheToken) {
        String appKey = ChatRoomDataUtils.resolveAppKey(enterData);
        if (TextUtils.isEmpty(appKey)) {
            BuilderUtil.logJoined("prefetch skip empty appKey, roomId=", roomId, ", reason=", reason, TAG);
            return;
        }
        String key = StringUtils.join(appKey, ":", roomId);
        synchronized (prefetchKeys) {
            if (prefetchKeys.containsKey(key)) {
                Logger2.d(TAG, "prefetch collapsed, key=" + key + ", reason=" + reason);
                return;
            }
            prefetchKeys.put(key, Boolean.TRUE);
        }

        List<String> lbsList = LbsAddressProvider.getLbsAddresses();
        if (lbsList == null || lbsList.isEmpty()) {
            clearPrefetchKey(key);
            BuilderUtil.logJoined("prefetch skip empty lbs list, key=", key, ", reason=", reason, TAG);
            return;
        }
        RoomRequest request = new RoomRequest();
        request.roomId = roomId;
        request.prefetch = true;
        request.prefetchKey = key;
        request.prefetchToken = cacheToken;
        BuilderUtil.logJoined("prefetch room token, key=", key, ", reason=", reason, TAG);
        requestRoomTokenFromLbsList(enterData, request, lbsList);
    }

    /**
     * Builds a token response from the app's address callback, passing null as the account in
     * anonymous mode. Valid links are returned with the header as created. An empty answer, or
     * any Throwable (including one from a null enterData), sets code 1001 and an error message.
     */
    private RoomTokenResponse createRoomTokenFromApp(EnterChatRoomData enterData) {
        RoomTokenResponse responseFromApp = new RoomTokenResponse();
        PacketHeader header = new PacketHeader();
        responseFromApp.setHeader(header);
        try {
            List<String> appTokens = filterValidLinks(
                    enterData.getIndependentModeCallback().getChatRoomLinkAddresses(enterData.getRoomId(), enterData.isAnonymousMode() ? null : enterData.getAccount()),
                    "appCallback", enterData.getRoomId());
            if (!appTokens.isEmpty()) {
                responseFromApp.setRoomLinks(appTokens);
                LogUtil.log("get room token from app success, tokens are " + Arrays.toString(appTokens.toArray()));
                return responseFromApp;
            } else {
                String errorMsg = "get room token from app failed, as get empty, roomId=" + enterData.getRoomId();
                LogUtil.log(errorMsg);
                responseFromApp.setErrorMsg(errorMsg);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            String errorMsg;
            if (enterData == null) {
                errorMsg = "get room token from app exception, enter room data is null! Maybe the room has been reset before: " + throwable;
            } else {
                errorMsg = "get room token from app exception, roomId=" + enterData.getRoomId() + ", error=" + throwable + ", maybe the callback throws exception!";
            }
            LogUtil.log(errorMsg);
            responseFromApp.setErrorMsg(errorMsg);
        }
        header.setResCode(1001);
        return responseFromApp;
    }

    /**
     * Keeps a reduced copy: room id, resolved app key, the LBS flag and, in independent mode,
     * account, token and anonymous flag with a null callback. Later prefetches run from this copy.
     */
    private static EnterChatRoomData copyDataWithAppKey(String roomId, EnterChatRoomData data, String appKey) {
        EnterChatRoomData copy = new EnterChatRoomData(roomId);
        copy.setAppKey(appKey);
        copy.setEnableLbs(data.isEnableLbs());
        if (data.isIndependentMode()) {
            copy.setIndependentMode(null, data.getAccount(), data.getToken(), data.isAnonymousMode());
        }
        return copy;
    }

    /**
     * Parses a JSON array of type/count objects into a map:
     * [{"type":"tcp","count":2},{"type":"websocket","count":1}] gives tcp=2 and websocket=1.
     * Entries without a type are skipped, and a missing count becomes 0. A later duplicate type
     * overwrites the earlier one, and malformed JSON returns whatever was parsed before the error.
     */
    public static Map<String, Integer> parseToSimpleMap(String config) {
        HashMap<String, Integer> counts = new HashMap<>();
        try {
            JSONArray array = new JSONArray(config);
            for (int index = 0; index < array.length(); index++) {
                JSONObject item = array.getJSONObject(index);
                String type = item.optString("type");
                if (!TextUtils.isEmpty(type)) {
                    counts.put(type, item.optInt("count"));
                }
            }
            return counts;
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.e(TAG, "parseToSimpleMap exception: " + config, e);
            return counts;
        }
    }

    /**
     * Adds '?' when the url has no query, or '&' when it has one and doesn't already end with '&'.
     * Entries with an empty key or value are skipped; keys go in raw and values are URL-encoded as
     * UTF-8, so u?a=1 with k=x y gives u?a=1&k=x+y. Null or empty params return url unchanged.
     */
    public static String appendQueryParams(String url, Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            StringBuilder builder = new StringBuilder(url);
            if (url.contains("?")) {
                if (!url.endsWith("&")) {
                    builder.append("&");
                }
            } else {
                builder.append("?");
            }
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (TextUtils.isEmpty(entry.getKey())) {
                    Logger2.e(TAG, HandlerUtils.newBuilderWithStrings("appendQueryParams key isEmpty: ", url, " ")
                            .append(entry.getKey()).append(" ").append(entry.getValue()).toString());
                    continue;
                }
                if (TextUtils.isEmpty(entry.getValue())) {
                    Logger2.e(TAG, HandlerUtils.newBuilderWithStrings("appendQueryParams value isEmpty: ", url, " ")
                            .append(entry.getKey()).append(" ").append(entry.getValue()).toString());
                    continue;
                }
                if (!first) {
                    builder.append("&");
                }
                try {
                    builder.append(entry.getKey());
                    builder.append("=");
                    builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    first = false;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    String keys = CollectionUtils.format(params.keySet());
                    String values = CollectionUtils.format(params.values());
                    Logger2.f(TAG, MessageFormatter.buildMessage("appendQueryParams ", url, " ", keys, " ")
                            .append(values).toString());
                }
            }
            url = builder.toString();
        }
        return url;
    }

    public static int getLbsHttpTimeout() {
        int timeout = LbsTimeouts.getTimeoutMs();
        BuilderUtil.logInt(timeout, "getLbsHttpTimeout timeout=", "RoomLinkLbs");
        return timeout;
    }
    /**
     * Builds the LBS query. k falls back to the default app key when the room's key is empty, nt
     * is the current network state value capped at 2, and the other parameters come from fixed
     * values, AB switches and the enter data. A Throwable while issuing the request goes straight
     * to the high-availability retry with a record of the failed attempt.
     */
    private void getRoomTokenFromLbsByHttpClient(String lbsUrl, EnterChatRoomData enterData, RoomRequest request) {
        Map<String, String> lbsParams = new HashMap<>();
        String appKey = enterData.getAppKey();
        lbsParams.put("k", TextUtils.isEmpty(appKey) ? SdkConfig.getAppKey() : appKey);
        lbsParams.put("id", RoomIdHelper.buildRoomId(enterData));
        lbsParams.put("rid", enterData.getRoomId());
        lbsParams.put("sv", String.valueOf(101105));
        lbsParams.put("tp", "1");
        lbsParams.put("dt", !ABTestConfigHelper.isDualStackRacingEnabled() ? "0" : "1");
        int ntValue = NetworkStates.current().getValue();
        if (ntValue > 2) {
            ntValue = 2;
        }
        lbsParams.put("nt", String.valueOf(ntValue));

        String requestUrl = appendQueryParams(lbsUrl, lbsParams);
        Logger2.d("RoomLinkLbs", MessageFormatter.buildMessage("getRoomTokenFromLbsByHttpClient: ", lbsUrl, "->", requestUrl, " ").append(enterData).append(" ").append(request).toString());
        int httpTimeout = getLbsHttpTimeout();
        Logger2.d("RoomLinkLbs", "getRoomTokenFromLbsByHttpClient timeoutMs:" + httpTimeout + ", lbsUrl=" + requestUrl);
        long start = Clock.now();
        // Read once, so the request and its callback agree. When true, results are handled on the
        // lazily created LBS handler rather than on the HTTP callback thread.
        boolean asyncCallback = ABTestConfigHelper.isCrRoomLinkAsyncEnabled();
        try {
            NimHttpClient.getInstance().init(SdkConfig.getContext());
            NimHttpClient.getInstance().get(requestUrl, null, "", true, !asyncCallback, null, httpTimeout, new NimHttpClient.Callback() {
                @Override
                public void onResponse(String response, int code, Throwable exception) {
                    // A result without a local IP is handled like one with an empty IP.
                    onResponseWithIp(response, code, exception, "");
                }

                @Override
                public void onResponseWithIp(String response, int code, Throwable exception, String localIp) {
                    long end = Clock.now();
                    // The end time is taken when the response arrives, before any handler hop, so
                    // the recorded duration leaves out time spent queued on the LBS handler.
                    Runnable task = () -> onLbsHttpResult(response, code, exception, localIp, requestUrl, enterData, request, start, end);
                    if (asyncCallback) {
                        getHandler().post(task);
                    } else {
                        task.run();
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            long end = Clock.now();
            Logger2.e("RoomLinkLbs", "get room token from NimHttpClient exception, roomId=" + enterData.getRoomId() + ", error=" + t.getMessage() + ", maybe the callback throws exception!", t);
            getRoomTokenFromLbsByHighAvailableTool(requestUrl, enterData, request, buildLbsRecord(requestUrl, 0, "", "", start, end, "exception=" + t));
        }
    }

    /**
     * HTTP 200 goes to parsing, with a record kept ready for the success report. Any other code
     * goes to the high-availability retry with a record of the HTTP code and exception.
     */
    private void onLbsHttpResult(String response, int code, Throwable exception, String localIp, String url, EnterChatRoomData enterData, RoomRequest request, long start, long end) {
        Logger2.d("RoomLinkLbs", "getRoomTokenFromLbs " + enterData + " onResponse: " + response + " " + code + " " + exception);
        if (code == 200) {
            handleLbsResponseWithReport(response, url, enterData, request, false,
                    buildLbsRecord(url, code, response, localIp, start, end, "parse response failed"));
        } else {
            String detail = HandlerUtils.concatStringInt(code, "http failed, code=");
            if (exception != null) {
                detail += ", exception=" + exception;
            }
            getRoomTokenFromLbsByHighAvailableTool(url, enterData, request, buildLbsRecord(url, code, response, localIp, start, end, detail));
        }
    }

    /**
     * Second attempt through the high-availability tool, with the first attempt's record as
     * preflight data. Completion with code 200 is parsed with highAvailable true, so a parse
     * problem fails instead of retrying again. Every other outcome, including no tool after
     * runWhenReady, ends in handleLbsFailure with 415.
     */
    private void getRoomTokenFromLbsByHighAvailableTool(String lbsUrl, EnterChatRoomData enterData, RoomRequest request, LbsRecord.Detail previousRecord) {
        Logger2.d("RoomLinkLbs", "getRoomTokenFromLbsByHighAvailableTool: " + lbsUrl + " " + enterData + " " + request);
        try {
            HighAvailableTool.HavHttpRequest havHttpRequest = new HighAvailableTool.HavHttpRequest();
            havHttpRequest.setUrl(lbsUrl);
            havHttpRequest.setUseHttpDnsIfFail(true);
            havHttpRequest.setRequestScene(2);
            havHttpRequest.setPreflightErrorJson(LbsRecord.toJson(previousRecord));
            havHttpRequest.setCheckCallback(new HighAvailableTool.HttpRequestCheckCallback() {
                @Override
                public boolean onHttpRequestCheck(HighAvailableTool.HttpRequestCheckParam httpRequestCheckParam, boolean isOk) {
                    Logger2.d("RoomLinkLbs", "HavHttpRequest onHttpRequestCheck: " + httpRequestCheckParam + ", " + isOk);
                    try {
                        JSONObject jsonObject = new JSONObject(httpRequestCheckParam.getBody());
                        JSONArray linkArray = jsonObject.optJSONArray("link");
                        JSONArray weblinkArray = jsonObject.optJSONArray("weblink");
                        JSONArray quiclinkArray = jsonObject.optJSONArray("quiclink");

                        // All three arrays have to be present, even if empty, for the tool to
                        // accept the body.
                        if (linkArray != null && weblinkArray != null && quiclinkArray != null) {
                            Logger2.d("RoomLinkLbs", "HavHttpRequest onHttpRequestCheck true: " + jsonObject + " " + httpRequestCheckParam + " " + isOk);
                            return true;
                        } else {
                            Logger2.e("RoomLinkLbs", "HavHttpRequest onHttpRequestCheck link array null false: " + jsonObject + " " + httpRequestCheckParam + " " + isOk);
                            return false;
                        }
                    } catch (Throwable t) {
                        Logger2.e("RoomLinkLbs", "HavHttpRequest onHttpRequestCheck false: " + t + " " + httpRequestCheckParam + " " + isOk , t);
                        return false;
                    }
                }
            });
            havHttpRequest.setCompleteCallback(new HighAvailableTool.HttpRequestCompleteCallback() {
                @Override
                public void onHttpRequestComplete(HighAvailableTool.HttpRequestCompleteParam httpRequestCompleteParam) {
                    Logger2.d("RoomLinkLbs", "HavHttpRequest onHttpRequestComplete: " + httpRequestCompleteParam);
                    if (httpRequestCompleteParam == null) {
                        handleLbsFailure(CallerSource.LBS, lbsUrl, enterData, request, 415, "HavHttpRequest onHttpRequestComplete null");
                        return;
                    } else if (httpRequestCompleteParam.getCode() != null && httpRequestCompleteParam.getCode().getErrorCode() == 200) {
                        handleLbsResponse(httpRequestCompleteParam.getBody(), lbsUrl, enterData, request, true);
                    } else {
                        handleLbsFailure(CallerSource.LBS, lbsUrl, enterData, request, 415, "HavHttpRequest onHttpRequestComplete: " + httpRequestCompleteParam);
                        return;
                    }
                }
            });

            // The request is posted only after the plugin's manager reports ready.
            HighAvailableManager manager = PluginManager.getInstance().getHighAvailablePlugin().getHighAvailableManager();
            manager.init(new HighAvailableVoidCallback() {
                @Override
                public void onCallBack() {
                    HighAvailableTool highAvailableTool = manager.getTool();
                    if (highAvailableTool == null) {
                        handleLbsFailure(CallerSource.LBS, lbsUrl, enterData, request, 415, "HighAvailableTool unavailable after init");
                        return;
                    }
                    highAvailableTool.postHttpRequest(havHttpRequest);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            if (enterData == null) {
                Logger2.e("RoomLinkLbs", "get room token from HavHttpRequest exception, enter room data is null! Maybe the room has been reset before", t);
            } else {
                Logger2.e("RoomLinkLbs", "get room token from HavHttpRequest exception, roomId=" + enterData.getRoomId() + ", error=" + t.getMessage() + ", maybe the callback throws exception!", t);
            }
            handleLbsFailure(CallerSource.LBS, lbsUrl, enterData, request, 415, "HavHttpRequest exception: " + t);
        }
    }

    /**
     * 处理Lbs返回的地址，确认是否拿到了房间地址
     */
    private void handleLbsResponse(String response, String lbsUrl, EnterChatRoomData enterData, RoomRequest request,
                                   boolean highAvailable) {
        // Passes no caller record, so reportCallerLbsRecord does nothing for high-availability
        // results.
        handleLbsResponseWithReport(response, lbsUrl, enterData, request, highAvailable, null);
    }

    /**
     * Parses an LBS body and selects addresses with the LBS combine config. With no addresses or a
     * parse exception, a direct HTTP result gets one retry through the high-availability tool, its
     * record updated with the reason; a high-availability result fails instead. With addresses,
     * the direct attempt is reported as a success record, and the runtime snapshot is saved before
     * finishLbsSuccess applies them.
     */
    private void handleLbsResponseWithReport(String response, String lbsUrl, EnterChatRoomData enterData, RoomRequest request,
                                             boolean highAvailable, LbsRecord.Detail callerRecord) {
        try {
            LbsResponse lbsResponse = LbsResponse.parse(response);
            List<LinkAddress> roomLinks = selectLinks(LbsScene.Scene_LBS,
                    lbsResponse.getTcpLinks(),
                    lbsResponse.getWebsocketLinks(),
                    lbsResponse.getQuicLinks());
            if (roomLinks.isEmpty()) {
                clearLinkSnapshot(enterData, lbsResponse);
                if (highAvailable) {
                    handleLbsFailure(CallerSource.LBS, lbsUrl, enterData, request, 415, "no addressed in response:" + response);
                } else {
                    if (callerRecord != null) {
                        callerRecord.setDescription("no addressed in response:" + response);
                    }
                    getRoomTokenFromLbsByHighAvailableTool(lbsUrl, enterData, request, callerRecord);
                    return;
                }
            } else {
                reportCallerLbsRecord(callerRecord);
                // Saved before finishLbsSuccess, so even a prefetch, a stale request or one that
                // has already timed out leaves these addresses in the runtime cache.
                saveLinkSnapshot(enterData, request.roomId, lbsResponse);
                finishLbsSuccess(CallerSource.LBS, lbsUrl, enterData, request, new LbsListCache(roomLinks), lbsResponse);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (highAvailable) {
                handleLbsFailure(CallerSource.LBS, lbsUrl, enterData, request, 415, "ex when handle response: " + response + " " + t);
            } else {
                if (callerRecord != null) {
                    callerRecord.setDescription("ex when handle response: " + response + " " + t);
                }
                getRoomTokenFromLbsByHighAvailableTool(lbsUrl, enterData, request, callerRecord);
            }
        }
    }

    /**
     * Any entry matching this body is removed first. The body is then stored both for the room and
     * as the app key's snapshot with the same timestamp, and restoreRuntimeLbsCache reads the room
     * entry first.
     */
    private void saveLinkSnapshot(EnterChatRoomData enterData, String roomId, LbsResponse lbsResponse) {
        String appKey = ChatRoomDataUtils.resolveAppKey(enterData);
        RuntimeLbsCache.removeEntry(appKey, lbsResponse.getRawBody());
        long now = Clock.now();
        RuntimeLbsCache.saveEntry(appKey, roomId, lbsResponse, now);
        RuntimeLbsCache.saveSnapshot(appKey, lbsResponse, now);
    }

    /**
     * Drops the runtime entry that matches this body without adding anything.
     */
    private void clearLinkSnapshot(EnterChatRoomData enterData, LbsResponse lbsResponse) {
        String appKey = ChatRoomDataUtils.resolveAppKey(enterData);
        RuntimeLbsCache.removeEntry(appKey, lbsResponse.getRawBody());
    }

    /**
     * Turns the direct HTTP attempt's record into a succeeded LbsRecord event. A null record is
     * ignored, and any failure while building or recording it is only logged.
     */
    private void reportCallerLbsRecord(LbsRecord.Detail callerRecord) {
        if (callerRecord == null) {
            return;
        }
        try {
            LbsRecord lbsRecord = new LbsRecord();
            lbsRecord.setType(1);
            lbsRecord.setScene(2);
            lbsRecord.setRetryCount(0);
            lbsRecord.setStartTime(callerRecord.getStartTime());
            lbsRecord.setDuration(callerRecord.getDuration());
            lbsRecord.setSucceed(true);

            LbsRecord.Detail successDetail = new LbsRecord.Detail();
            successDetail.setUrl(callerRecord.getUrl());
            successDetail.setCode(callerRecord.getCode());
            successDetail.setLocalIp(callerRecord.getLocalIp());
            successDetail.setResponse(callerRecord.getResponse());
            successDetail.setStartTime(callerRecord.getStartTime());
            successDetail.setDuration(callerRecord.getDuration());
            successDetail.setFromHttpDns(false);
            successDetail.setResultType(0);
            successDetail.setDescription("success");
            lbsRecord.addDetail(successDetail);
            Logger2.d("RoomLinkLbs", "reportChatRoomCallerLbsRecord, code=" + callerRecord.getCode());
            LbsRecordManager.recordEvent(lbsRecord);
        } catch (Throwable t) {
            Logger2.e("RoomLinkLbs", "reportChatRoomCallerLbsRecord failed", t);
        }
    }

    /**
     * The duration is clamped to 0 if end comes before start, and a null local IP is stored as an
     * empty string.
     */
    private LbsRecord.Detail buildLbsRecord(String requestUrl, int code, String response, String localIp,
                                            long start, long end, String parseDetail) {
        LbsRecord.Detail record = new LbsRecord.Detail();
        record.setUrl(requestUrl);
        record.setCode(code);
        record.setLocalIp(localIp == null ? "" : localIp);
        record.setResponse(response);
        record.setStartTime(start);
        record.setDuration(Math.max(0L, end - start));
        record.setFromHttpDns(false);
        record.setResultType(-1);
        record.setDescription(parseDetail);
        return record;
    }

    /**
     * Scene_IM uses the IM combine config; every other scene uses the LBS one.
     */
    private List<LinkAddress> selectLinks(LbsScene scene, List<LinkAddress> tcpLinks,
                                          List<LinkAddress> wsLinks, List<LinkAddress> quicLinks) {
        if (scene == LbsScene.Scene_IM) {
            return selectImLinkAddresses(tcpLinks, wsLinks, quicLinks);
        }
        return selectLbsLinkAddresses(tcpLinks, wsLinks, quicLinks);
    }

    private List<LinkAddress> selectImLinkAddresses(List<LinkAddress> tcpLinks,
                                                    List<LinkAddress> wsLinks,
                                                    List<LinkAddress> quicLinks) {
        return combineLinkAddresses(tcpLinks, wsLinks, quicLinks, ABTestConfigHelper.getCrImMultiLinkConfig(), "selectV1ImLbsLinkAddresses");
    }

    private List<LinkAddress> selectLbsLinkAddresses(List<LinkAddress> tcpLinks,
                                                     List<LinkAddress> wsLinks,
                                                     List<LinkAddress> quicLinks) {
        return combineLinkAddresses(tcpLinks, wsLinks, quicLinks, ABTestConfigHelper.getCrMultiLinkConfig(), "selectV1LbsLinkAddresses");
    }

    /**
     * Filters each protocol's list, tags the copies with their protocol, and interleaves them by
     * the per-type counts in the config. The QUIC count is read only for the log: the merge is
     * always given 0 for QUIC, so QUIC addresses are never included. If the config is empty or its
     * counts select nothing, all valid TCP addresses are used; a config of websocket=1 with no
     * websocket links gives the TCP list.
     */
    private List<LinkAddress> combineLinkAddresses(List<LinkAddress> tcpLinks,
                                                   List<LinkAddress> wsLinks,
                                                   List<LinkAddress> quicLinks,
                                                   String combineConfig,
                                                   String source) {
        List<LinkAddress> links = filterLinksByType(tcpLinks, LinkAddress.LinkProtocol.TCP);
        List<LinkAddress> links2 = filterLinksByType(wsLinks, LinkAddress.LinkProtocol.WEBSOCKET);
        List<LinkAddress> links3 = filterLinksByType(quicLinks, LinkAddress.LinkProtocol.QUIC);
        List<LinkAddress> combined;
        if (TextUtils.isEmpty(combineConfig)) {
            combined = new ArrayList<>();
        } else {
            Map<String, Integer> priorityMap = parseToSimpleMap(combineConfig);
            Integer tcpCount = priorityMap.get("tcp");
            int tcpNum = tcpCount == null ? 0 : tcpCount;
            Integer wsCount = priorityMap.get("websocket");
            int wsNum = wsCount != null ? wsCount : 0;
            Integer quicCount = priorityMap.get("quic");
            combined = combineLinksCyclic(links, links2, links3, tcpNum, wsNum, 0);
            HandlerUtils.appendAndLogDebug(new StringBuilder().append(source).append(" combineLinksCyclic: tcp(")
                    .append(tcpCount).append(") websocket(").append(wsCount).append(") quic(").append(quicCount)
                    .append(")\n"), formatLinks(combined), "RoomLinkLbs");
        }
        if (combined.isEmpty()) {
            combined = new ArrayList<>(links);
            HandlerUtils.appendAndLogDebug(new StringBuilder().append(source)
                    .append(" fallback to tcpLinkAddresses: config(").append(combineConfig).append(") "),
                    formatLinks(combined), "RoomLinkLbs");
        }
        return combined;
    }

    /**
     * Copies each valid, non-null address and sets the protocol on the copy. The input list itself
     * must not be null.
     */
    private List<LinkAddress> filterLinksByType(List<LinkAddress> links, LinkAddress.LinkProtocol protocol) {
        List<LinkAddress> result = new ArrayList<>();
        for (LinkAddress link : links) {
            if (link != null && link.isValid()) {
                LinkAddress copy = new LinkAddress(link);
                copy.setLinkType(protocol);
                result.add(copy);
            }
        }
        return result;
    }

    private String formatLinks(List<LinkAddress> links) {
        return CollectionUtils.joinWith(links, ",", new CollectionUtils.Transformer<LinkAddress, String>() {
            @Override
            public String transform(LinkAddress object) {
                return object.getAddress() + "(" + object.getLinkType() + ")";
            }
        });
    }

    /**
     * 按各协议的配置数量轮流从各自队列中取地址，直到所有参与的队列取完
     */
    public static List<LinkAddress> combineLinksCyclic(List<LinkAddress> tcpLinks, List<LinkAddress> wsLinks,
                                                       List<LinkAddress> quicLinks, int tcpCount, int wsCount,
                                                       int quicCount) {
        // Each round takes up to count addresses from each unfinished queue, in tcp, websocket,
        // quic order. With tcp [A,B,C] at count 2, websocket [X,Y] at count 1 and quic at 0, round
        // one adds A,B,X and round two adds C,Y, giving A,B,X,C,Y. A count of 0 or an empty list
        // leaves that type out.
        List<LinkAddress> combined = new ArrayList<>();
        LinkedList<LinkAddress> tcpQueue = new LinkedList<>(tcpLinks);
        LinkedList<LinkAddress> wsQueue = new LinkedList<>(wsLinks);
        LinkedList<LinkAddress> quicQueue = new LinkedList<>(quicLinks);
        boolean tcpDone = tcpCount == 0 || tcpQueue.isEmpty();
        boolean wsDone = wsCount == 0 || wsQueue.isEmpty();
        boolean quicDone = quicCount == 0 || quicQueue.isEmpty();
        while (!tcpDone || !wsDone || !quicDone) {
            if (!tcpDone) {
                int take = Math.min(tcpCount, tcpQueue.size());
                for (int index = 0; index < take; index++) {
                    combined.add(tcpQueue.poll());
                }
                tcpDone = tcpQueue.isEmpty();
            }
            if (!wsDone) {
                int take = Math.min(wsCount, wsQueue.size());
                for (int index = 0; index < take; index++) {
                    combined.add(wsQueue.poll());
                }
                wsDone = wsQueue.isEmpty();
            }
            if (!quicDone) {
                int take = Math.min(quicCount, quicQueue.size());
                for (int index = 0; index < take; index++) {
                    combined.add(quicQueue.poll());
                }
                quicDone = quicQueue.isEmpty();
            }
        }
        return combined;
    }

    /**
     * Loads default addresses if needed and answers the callback once: 200 when the room has
     * defaults left, otherwise fallbackErrorCode. Its callers run it inside a finishRoomRequest
     * action, so the request has already been removed.
     */
    private void fallbackToDefaultLinksAfterFailure(EnterChatRoomData enterData, RoomRequest request,
                                                    String reason, int fallbackErrorCode) {
        boolean defaultAvailable = tryLoadDefaultLinks(request.roomId, ChatRoomDataUtils.resolveAppKey(enterData));
        Logger2.d(TAG, reason + " default link result=" + defaultAvailable +
                ", roomId=" + request.roomId + ", fallbackErrorCode=" + fallbackErrorCode);
        RoomTokenCallback callback = request.callback;
        if (callback != null) {
            callback.onGetRoomToken(defaultAvailable ? 200 : fallbackErrorCode);
            request.callback = null;
        }
    }

    /**
     * A prefetch only releases its key and refreshes freshness state. A real request applies the
     * addresses only through finishLbsRequest; if the bounded wait or another outcome already
     * consumed it, only the runtime snapshot saved earlier changes.
     */
    private void finishLbsSuccess(CallerSource source, String lbsUrl, EnterChatRoomData enterData,
                                  RoomRequest request, LbsListCache lbsListCache, LbsResponse lbsResponse) {
        if (request.prefetch) {
            clearPrefetchKey(request.prefetchKey);
            boolean updated = refreshPrefetchCacheState(request.roomId, enterData, request.prefetchToken, lbsResponse);
            HandlerUtils.appendAndLogDebug(new StringBuilder("onGetRoomTokenFromLbsSucceed prefetch runtime cache state ")
                    .append(updated ? "updated" : "skipped").append(", roomId="), request.roomId, TAG);
            return;
        }
        if (!finishLbsRequest(request, "lbsSuccess",
                () -> onLbsSucceed(request, lbsListCache, enterData, lbsResponse, source, lbsUrl))) {
            HandlerUtils.appendAndLogDebug(new StringBuilder("onGetRoomTokenFromLbsSucceed late result only updates shared cache, roomId="),
                    request.roomId, TAG);
        }
    }

    /**
     * Freshness state is saved only when an app key resolves, so a room without one never gets a
     * prefetch from buildLinkSelection.
     */
    private void onLbsSucceed(RoomRequest request, LbsListCache lbsListCache, EnterChatRoomData enterData,
                              LbsResponse lbsResponse, CallerSource source, String lbsUrl) {
        putLbsCache(request.roomId, lbsListCache);
        if (!TextUtils.isEmpty(ChatRoomDataUtils.resolveAppKey(enterData))) {
            saveCacheState(request.roomId, enterData, Clock.now(), lbsResponse.getTtl());
        }
        clearDefaultLinks(request.roomId);
        ReportManager.getInstance().recordResult(request.roomId, 200, source, lbsUrl);
        RoomTokenCallback callback = request.callback;
        if (callback != null) {
            callback.onGetRoomToken(200);
            request.callback = null;
        }
    }

    private void handleLbsFailure(CallerSource source, String lbsUrl, EnterChatRoomData enterData,
                                  RoomRequest request, int errorCode, String errorMsg) {
        handleLbsFailure(source, lbsUrl, enterData, request, errorCode, errorMsg, true);
    }

    /**
     * Passes countFailure false, so lbsFailureCount is not advanced; the fallbacks in
     * handleLbsFailure still run.
     */
    private void onLbsFailedNoFallback(EnterChatRoomData enterData, RoomRequest request, String reason) {
        handleLbsFailure(CallerSource.LBS, "", enterData, request, 415, reason, false);
    }

    /**
     * A prefetch failure only releases its key. A real request first claims its LBS outcome, which
     * drops duplicates and stale requests, then records the failure and, when counted, moves to
     * the next server. Fallbacks are then tried in order: the app callback in independent mode,
     * the IM-link room link request, and finally the default queue. Without enter data, the
     * callback simply gets errorCode.
     */
    private void handleLbsFailure(CallerSource source, String lbsUrl, EnterChatRoomData enterData,
                                  RoomRequest request, int errorCode, String errorMsg, boolean countFailure) {
        Logger2.e(TAG, "onGetRoomTokenFromLbsFailed " + source + " " + lbsUrl + " " + enterData + " " + request + " " + errorCode + " " + errorMsg + " " + lbsFailureCount);
        if (request.prefetch) {
            clearPrefetchKey(request.prefetchKey);
            HandlerUtils.appendAndLogDebug(new StringBuilder("onGetRoomTokenFromLbsFailed prefetch finished, roomId=")
                    .append(request.roomId).append(", resCode=").append(errorCode).append(", errorMessage="),
                    errorMsg, TAG);
            return;
        }
        if (!tryConsumeLbsCallback(request, "failed")) {
            return;
        }
        ReportManager.getInstance().recordResult(request.roomId, errorCode, source, StringUtils.joinWith("", lbsUrl, " ", errorMsg));
        if (countFailure) {
            // 记录失败次数，以轮询下一个 lbs地址
            lbsFailureCount++;
        }
        if (enterData != null) {
            if (enterData.isIndependentMode() && enterData.getIndependentModeCallback() != null) {
                // lbs失败时，判断当前是否是拥有上层token的模式
                RoomTokenResponse roomTokenResponse = createRoomTokenFromApp(enterData);
                Logger2.e(TAG, "onGetRoomTokenFromLbsFailed fallback to getRoomTokenFromAPP: " + roomTokenResponse);
                // An app answer with valid links finishes the request as a user token response.
                // errorCode becomes the code reported if those links later turn out to be
                // unusable.
                if (roomTokenResponse.isSuccess()) {
                    onRoomTokenResponse(roomTokenResponse, request, true, enterData, errorCode);
                    return;
                }
                // app兜底失败后继续走默认 link queue
                scheduleDefaultFallback(enterData, request, "independentFallbackFailed", errorCode);
                return;
            }

            // The IM-link fallback applies only when the app key is empty or equals the default
            // one. A room with its own app key goes straight to the default queue.
            if (RuntimeFlags.isImLinkFallbackEnabled()) {
                String appKey = enterData.getAppKey();
                if (TextUtils.isEmpty(appKey) || TextUtils.equals(appKey, SdkConfig.getAppKey())) {
                    Logger2.e(TAG, HandlerUtils.newBuilderWithStrings("onGetRoomTokenFromLbsFailed fallback to requestRoomLinkFromImLink:, ",
                            appKey,
                            ", ").append(SdkConfig.getAppKey()).toString());
                    // 清空之前的失败信息
                    ReportManager.getInstance().clearRoomState(request.roomId);
                    // The same request object is reused: it is still registered, with
                    // terminalConsumed false, so the IM-link result can finish it. Report state
                    // was cleared just above, so this attempt is reported on its own.
                    requestRoomLinkFromImLink(enterData, request, errorCode);
                    return;
                } else {
                    Logger2.e(TAG, HandlerUtils.newBuilderWithStrings("onGetRoomTokenFromLbsFailed skip fallback requestRoomLinkFromImLink:, ",
                            appKey,
                            ", ").append(SdkConfig.getAppKey()).toString());
                }
            } else {
                if (SdkConfig.isV2Enabled()) {
                    Logger2.e(TAG, "onGetRoomTokenFromLbsFailed skip fallback requestRoomLinkFromImLink V2:, " +
                            SyncManager.getSyncManager().getSyncDebugInfo());
                } else {
                    Logger2.e(TAG, "onGetRoomTokenFromLbsFailed skip fallback requestRoomLinkFromImLink:, " +
                            RuntimeFlags.getFallbackReason());
                }
            }
            scheduleDefaultFallback(enterData, request, "imLinkFallbackUnavailable", errorCode);
        } else {
            // Without enter data there is nothing to fall back on, so the current request is
            // finished with errorCode.
            finishRoomRequest(request, "lbsFailed", () -> {
                RoomTokenCallback callback = request.callback;
                if (callback != null) {
                    callback.onGetRoomToken(errorCode);
                    request.callback = null;
                }
            });
        }
    }

    /**
     * Same outcome as fallbackToDefaultLinksAfterFailure. It is reached only through
     * scheduleDefaultFallback, after the request has been removed.
     */
    private void fallbackToDefaultLinksOnRequest(RoomRequest request, EnterChatRoomData enterData,
                                                 String reason, int fallbackErrorCode) {
        boolean defaultAvailable = tryLoadDefaultLinks(request.roomId, ChatRoomDataUtils.resolveAppKey(enterData));
        Logger2.d(TAG, reason + " default link result=" + defaultAvailable +
                ", roomId=" + request.roomId + ", fallbackErrorCode=" + fallbackErrorCode);
        RoomTokenCallback callback = request.callback;
        if (callback != null) {
            callback.onGetRoomToken(defaultAvailable ? 200 : fallbackErrorCode);
            request.callback = null;
        }
    }

    /**
     * Runs the default fallback only for the current, unfinished request; a stale request gets no
     * callback.
     */
    private void scheduleDefaultFallback(EnterChatRoomData enterData, RoomRequest request,
                                         String reason, int fallbackErrorCode) {
        finishRoomRequest(request, reason,
                () -> fallbackToDefaultLinksOnRequest(request, enterData, reason, fallbackErrorCode));
    }

    /**
     * An empty key is ignored, which covers non-prefetch requests whose prefetchKey is null.
     */
    private void clearPrefetchKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (prefetchKeys) {
            prefetchKeys.remove(key);
        }
    }

    /**
     * Matches on the :roomId suffix of appKey:roomId keys, so room 7 removes k:7 but not k:17.
     */
    private void clearPrefetchKeysForRoom(String roomId) {
        synchronized (prefetchKeys) {
            List<String> keys = new ArrayList<>();
            for (String key : prefetchKeys.keySet()) {
                if (key != null && key.endsWith(":" + roomId)) {
                    keys.add(key);
                }
            }
            for (String key : keys) {
                prefetchKeys.remove(key);
            }
        }
    }

    /**
     * Result of restoreRuntimeLbsCache. restored means a list cache was installed; refreshed means
     * a prefetch for it has already started.
     */
    public static final class RestoreResult {
        private final boolean restored;
        private final boolean refreshed;

        private RestoreResult(boolean restored, boolean refreshed) {
            this.restored = restored;
            this.refreshed = refreshed;
        }

        public static boolean isRestored(RestoreResult result) {
            return result.restored;
        }

        public static boolean isRefreshed(RestoreResult result) {
            return result.refreshed;
        }
    }

    /**
     * A prefetch decision taken under the lbsCache lock and carried out of it, so
     * restoreLinkSelection can start the prefetch afterwards.
     */
    public static final class LinkSelection {
        private final String roomId;
        private final EnterChatRoomData data;
        private final String reason;
        private final long cacheToken;
        private final LbsScene scene;

        private LinkSelection(String roomId, EnterChatRoomData enterData, String reason, long prefetchCacheToken, LbsScene scene) {
            this.roomId = roomId;
            this.data = enterData;
            this.reason = reason;
            this.cacheToken = prefetchCacheToken;
            this.scene = scene;
        }

        public static String getRoomId(LinkSelection selection) {
            return selection.roomId;
        }

        public static EnterChatRoomData getData(LinkSelection selection) {
            return selection.data;
        }

        public static String getReason(LinkSelection selection) {
            return selection.reason;
        }

        public static long getCacheToken(LinkSelection selection) {
            return selection.cacheToken;
        }

        public static LbsScene getScene(LinkSelection selection) {
            return selection.scene;
        }
    }

    /**
     * Chooses the combine config used to select addresses, and whether a refresh goes over the LBS
     * servers or the IM link.
     */
    public enum LbsScene {
        Scene_LBS,
        Scene_IM
    }

    /**
     * Freshness state of one room's list cache. A prefetch's token must match token for its
     * refresh to be accepted. consumable false, used for app-key fallback snapshots, stops
     * buildLinkSelection from reacting to exhaustion or expiry.
     */
    public static final class PrefetchCacheEntry {
        private final String appKey;
        private final EnterChatRoomData data;
        private final long timestamp;
        private final long ttl;
        private final long token;
        private final boolean consumable;

        /**
         * appKey is resolved from the caller's data, and the stored data is a reduced copy
         * carrying that key, so the entry keeps neither the caller's object nor its callback.
         */
        private PrefetchCacheEntry(String roomId, EnterChatRoomData enterData, long timestamp,
                                   long ttl, long token, boolean consumable) {
            this.appKey = ChatRoomDataUtils.resolveAppKey(enterData);
            this.data = copyDataWithAppKey(roomId, enterData, appKey);
            this.timestamp = timestamp;
            this.ttl = ttl;
            this.token = token;
            this.consumable = consumable;
        }

        public static String getAppKey(PrefetchCacheEntry entry) {
            return entry.appKey;
        }

        public static long getToken(PrefetchCacheEntry entry) {
            return entry.token;
        }

        public static boolean isConsumable(PrefetchCacheEntry entry) {
            return entry.consumable;
        }

        public static long getTimestamp(PrefetchCacheEntry entry) {
            return entry.timestamp;
        }

        public static long getTtl(PrefetchCacheEntry entry) {
            return entry.ttl;
        }

        public static EnterChatRoomData getData(PrefetchCacheEntry entry) {
            return entry.data;
        }
    }

    /**
     * One resolution attempt. A real request stays in pendingRequests until it is finished. A
     * prefetch request is never registered and carries prefetchKey and prefetchToken instead.
     */
    public class RoomRequest {
        String roomId;
        /**
         * Nulled after its one call, so it fires at most once per request.
         */
        RoomTokenCallback callback;
        /**
         * Bumped by each startLbsBoundedWait call, so timers armed earlier are ignored.
         */
        int generation;
        /**
         * Set once the single LBS outcome has been taken, whether success, failure or wait
         * timeout.
         */
        boolean lbsConsumed;
        /**
         * Read only by the skip log in tryConsumeLbsCallback.
         */
        boolean boundedWaitTimedOut;
        boolean prefetch;
        String prefetchKey;
        long prefetchToken;
        /**
         * Set when the request has been finished and removed; it blocks a second terminal action.
         */
        boolean terminalConsumed;

        private RoomRequest() {
        }
    }

    /**
     * Receives 200 when an address source is ready for the room, otherwise the error code of the
     * path that failed.
     */
    public interface RoomTokenCallback {
        void onGetRoomToken(int code);
    }

}
