/*
 * Resolves chatroom link addresses for one room login by asking a list of LBS URLs over HTTP for
 * the room's links. A failed or unusable answer from one URL gets a second try through a
 * high-availability HTTP tool, and then the next URL is tried. A request with a RoomTokenCallback
 * arms a bounded-wait timer and carries a generation number, so a result that arrives after a
 * timeout or after a newer request does not reach the callback. Callback-less prefetches are
 * ordered by a separate requestSeq counter and are dropped once stale. Links are held in three
 * lists: cachedLinks (from LBS results or persisted snapshots, handed out round-robin),
 * providerLinks (from the config's link provider) and a default queue, and popLinkAddress prefers
 * provider links over default ones. A static key set collapses prefetches for the same LBS key and
 * room across instances, and shutdown bumps both counters so in-flight results stop reaching
 * callbacks or the cache.
 */
package com.netease.nimlib.v2.chatroom.lbs;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.nim.highavailable.HighAvailableTool;
import com.netease.nim.highavailable.HighAvailableVoidCallback;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.abtest.ABTestConfigHelper;
import com.netease.nimlib.argcheck.Clock;
import com.netease.nimlib.argcheck.NetworkUtils;
import com.netease.nimlib.biz.NetworkStates;
import com.netease.nimlib.chatroom.DefaultLinkSource;
import com.netease.nimlib.chatroom.ChatroomUtils;
import com.netease.nimlib.chatroom.LbsCacheStore;
import com.netease.nimlib.chatroom.LbsResponse;
import com.netease.nimlib.chatroom.LbsTimeouts;
import com.netease.nimlib.chatroom.RoomLinkManager;
import com.netease.nimlib.concurrent.handler.HandlerManager;
import com.netease.nimlib.appservice.LbsAddressProvider;
import com.netease.nimlib.highavailable.HighAvailableManager;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.net.http.client.NimHttpClient;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.report.constant.ReportConstants.CallerSource;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.v2.chatroom.notification.ChatroomNotifier;
import com.netease.nimlib.v2.error.NIMErrorImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天室 LBS 接口
 */
public class RoomLinkLbs {

    /**
     * Prefetch keys (LBS key plus room id) currently claimed by some instance; static, so all
     * RoomLinkLbs objects share it, and every access locks on the set itself.
     */
    private static final Set<String> prefetchKeys = new HashSet<>();
    /**
     * Created lazily by getOrCreateHandler and used only to run HTTP response handling when the
     * async experiment flag is on; volatile for the double-checked creation.
     */
    private volatile android.os.Handler handler;

    /**
     * True while this instance has a callback-less prefetch in flight; prefetchLinks returns early
     * while it is set, and success, final failure, a new bounded wait and shutdown clear it.
     */
    private volatile boolean prefetching = false;
    /**
     * Set only when prefetchLinks claimed the shared key, so clearPrefetchKey releases the key
     * just for the instance that took it.
     */
    private volatile boolean prefetchRequested = false;
    /**
     * Counter for callback requests; each bounded wait, each no-wait finish with a callback and
     * shutdown increments it, so a timer, result or callback carrying an older value is ignored by
     * checkCallbackValid, consumeLbsCallback and onLbsBoundedWaitTimeout.
     */
    private int generation = 0;
    /**
     * Counter for callback-less requests; a prefetch's RequestState records the value it got, and
     * isLatestRequest treats it as stale once startBoundedWait, finishWithoutWait, a newer
     * prefetch or shutdown has moved the counter on.
     */
    private int requestSeq = 0;
    /**
     * True between arming a bounded-wait timer and consuming its callback; while set,
     * nextRequestState builds prefetch states that may not overwrite cachedLinks.
     */
    private boolean boundedWaiting = false;
    /**
     * Whether the current generation's callback was already answered; the success, failure and
     * timeout paths check and set it so a second answer is suppressed.
     */
    private boolean callbackConsumed = false;
    /**
     * Set by the timeout task; like boundedWaiting it keeps new prefetch states from being allowed
     * to overwrite the cache.
     */
    private boolean boundedWaitTimedOut = false;
    /**
     * The pending bounded-wait timer, kept so cancelTimeout can remove it; timeoutGeneration is
     * the generation it was armed for, or -1 when none is armed, which lets cancelTimeoutIfCurrent
     * leave a newer timer alone.
     */
    private android.os.Handler timeoutHandler;
    private Runnable timeoutTask;
    private int timeoutGeneration = -1;
    /**
     * Set when an overseas callback request found no usable snapshot and was answered without
     * waiting.
     */
    private boolean overseasNoCache = false;
    /**
     * Wall-clock time of the links now in cachedLinks; 0 until a snapshot or LBS result is
     * applied, so any persisted snapshot with a later timestamp wins in restoreFromSnapshot.
     */
    private long fetchTimestamp = 0;
    /**
     * Lifetime of cachedLinks in milliseconds, 10 * 60 * 1000 = 600000 until a snapshot or
     * response supplies its own TTL; popCachedLink compares it with now minus fetchTimestamp.
     */
    private long ttlMs = 10 * 60 * 1000;
    private int snapshotGeneration = -1;
    /**
     * True when cachedLinks holds room-level links (a room snapshot or a fresh LBS response);
     * popCachedLink starts TTL or last-address prefetches only while it is set.
     */
    private boolean precisePrefetch = false;

    /**
     * Index into the LBS URL list for callback requests; every failed URL of a callback request
     * raises it by one and nothing here lowers it, so once it reaches the list size
     * requestRoomToken answers "exhausted" without sending anything.
     */
    private int fallbackIndex = 0;

    /**
     * 智能链接列表（多连接 LBS 选连接结果）。
     */
    private final List<com.netease.nimlib.push.net.lbs.LinkAddress> cachedLinks
            = new CopyOnWriteArrayList<>();

    /**
     * 外部链接列表。
     */
    private final List<com.netease.nimlib.push.net.lbs.LinkAddress> providerLinks
            = new CopyOnWriteArrayList<>();
    /**
     * Round-robin position in providerLinks; nextProviderLink wraps it to 0 when it reaches the
     * size.
     */
    private int providerIndex = 0;

    /**
     * 默认链接列表。
     */
    private final Queue<com.netease.nimlib.push.net.lbs.LinkAddress> defaultLinks
            = new ConcurrentLinkedQueue<>();
    /**
     * Size of defaultLinks right after it was filled; it does not shrink as popLinkAddress polls
     * entries, and only clearDefaultLinks resets it.
     */
    private int defaultLinkCount = 0;

    /**
     * Round-robin position for popCachedLink, one past the link handed out last; markLinkFailed
     * relies on that to find the link to drop.
     */
    private int cachedIndex = 0;

    private final com.netease.nimlib.v2.chatroom.lbs.ChatroomLoginInfo loginInfo;
    private final int roomSession;
    /**
     * Set once by shutdown; checked before any callback is invoked and before provider results are
     * stored.
     */
    private volatile boolean shutdown = false;

    /**
     * @param loginInfo 登录信息
     * @param roomSession 聊天室会话 id，随 LBS 结果一并通知 {@link ChatroomNotifier}
     */
    public RoomLinkLbs(com.netease.nimlib.v2.chatroom.lbs.ChatroomLoginInfo loginInfo, int roomSession) {
        this.loginInfo = loginInfo;
        this.roomSession = roomSession;

        // Restores persisted links before the first request, so pickLinkAddress can return an
        // address without a network round trip; an app-key snapshot also starts a room-level
        // prefetch from inside the constructor.
        restoreSnapshotOnInit();

        Logger2.d("V2RoomLinkLbs", "init " + loginInfo + " cachedLinkCount=" + cachedLinks.size());
    }

    /**
     * 启动 bounded-wait 请求，返回绑定当前 generation 的 RequestState。
     */
    private RequestState startBoundedWait(RoomLinkManager.RoomTokenCallback callback) {
        // Cancels any earlier timer and advances requestSeq first, so a prefetch already in flight
        // turns stale and cannot overwrite the result this callback request brings.
        cancelTimeout();
        bumpRequestAndReset();
        // The new generation is captured by the timeout task and returned in the RequestState,
        // tying both the timer and the HTTP result to this request only.
        int gen = ++generation;
        callbackConsumed = false;
        boundedWaitTimedOut = false;
        overseasNoCache = false;
        boundedWaiting = true;
        int waitTimeout = LbsTimeouts.getWaitTimeoutMs();
        Logger2.d("V2RoomLinkLbs", "startLbsBoundedWait " + loginInfo
                + ", generation=" + gen + ", waitTimeoutMs=" + waitTimeout);
        android.os.Handler h = HandlerManager.getHandler(SdkConfig.getContext());
        Runnable task = () -> onLbsBoundedWaitTimeout(callback, gen);
        timeoutHandler = h;
        timeoutTask = task;
        timeoutGeneration = gen;
        // If no LBS result consumes the callback within the wait timeout, onLbsBoundedWaitTimeout
        // answers it with a timeout code; the HTTP request itself keeps running.
        h.postDelayed(task, waitTimeout);
        return new RequestState(gen, false, true, fallbackIndex);
    }

    /**
     * 无需 bounded-wait 时返回基础 RequestState。
     */
    private RequestState finishWithoutWait(RoomLinkManager.RoomTokenCallback callback) {
        // With a callback, the generation bump invalidates any earlier bounded wait and the
        // callback counts as consumed, since requestRoomToken answers it through onLbsUnavailable
        // at once; without one, only requestSeq moves so older prefetches turn stale.
        if (callback != null) {
            cancelTimeout();
            generation++;
            callbackConsumed = true;
            boundedWaitTimedOut = false;
            overseasNoCache = false;
            boundedWaiting = false;
        } else {
            requestSeq++;
        }
        // No request will be sent on either branch, so the prefetch claim is released.
        prefetching = false;
        clearPrefetchKey();
        return new RequestState(callback == null ? requestSeq : generation,
                callback == null, false, fallbackIndex);
    }

    /**
     * Double-checked creation: the volatile read skips locking once the handler exists, and the
     * second read under the lock keeps two threads from each fetching one.
     */
    private android.os.Handler getOrCreateHandler() {
        android.os.Handler h = handler;
        if (h == null) {
            synchronized (this) {
                h = handler;
                if (h == null) {
                    h = HandlerManager.getInstance().getHandler("ChatRoomLbs");
                    handler = h;
                }
            }
        }
        return h;
    }

    /**
     * Per-request HTTP timeout, separate from the bounded-wait timeout used by startBoundedWait.
     */
    private static int getTimeoutMs() {
        return LbsTimeouts.getTimeoutMs();
    }

    /**
     * 标记海外无缓存跳过等待状态。
     */
    private void markOverseasNoCache() {
        // Same as markConsumed but records overseasNoCache, which keeps later prefetch states from
        // overwriting the cache while it is set.
        cancelTimeout();
        callbackConsumed = true;
        boundedWaitTimedOut = false;
        overseasNoCache = true;
        boundedWaiting = false;
    }

    /**
     * 标记回调已消费。
     */
    private void markConsumed() {
        // Used when a restored snapshot answers the callback; cancelling any armed timer and
        // setting the consumed flag keep the timeout task and later results from answering again.
        cancelTimeout();
        callbackConsumed = true;
        boundedWaitTimedOut = false;
        overseasNoCache = false;
        boundedWaiting = false;
    }

    /**
     * 根据持久化快照恢复缓存，如果快照有效且比当前快照新。
     *
     * @return true 表示从快照恢复成功
     */
    private boolean restoreFromSnapshot() {
        // Applies the snapshot only when its timestamp is newer than the links in memory; e.g.
        // with fetchTimestamp still 0 any stored snapshot with a positive timestamp passes, while
        // an equal or older one returns false.
        LbsSnapshot s = buildSnapshot();
        if (s != null && LbsSnapshot.getSnapshot(s).timestamp > fetchTimestamp) {
            applySnapshot(s);
            return true;
        }
        return false;
    }

    /**
     * 从持久化缓存中构建 LBS 快照。
     *
     * @return 有效快照，或 null
     */
    private LbsSnapshot buildSnapshot() {
        // No snapshot when LBS is disabled for this login.
        if (!loginInfo.isLbsEnabled()) {
            return null;
        }
        // Room-level entry first; selectConsumableLinks applies the same protocol filter and
        // multi-link config as a live response.
        QuicConnector.Result snapshot = QuicConnector.lookupRoom(loginInfo);
        List<com.netease.nimlib.push.net.lbs.LinkAddress> links = snapshot == null
                ? new java.util.ArrayList<com.netease.nimlib.push.net.lbs.LinkAddress>()
                : selectConsumableLinks(snapshot.tcpLinks, snapshot.websocketLinks, snapshot.quicLinks,
                com.netease.nimlib.abtest.ABTestConfigHelper.getCrMultiLinkConfig());
        boolean fromAppKey = false;
        // When the room entry is missing or yields nothing usable, the app-key entry is tried and
        // marked fromAppKey, which later triggers a precise room prefetch.
        if (links.isEmpty()) {
            snapshot = QuicConnector.lookupAppKey(loginInfo);
            if (snapshot != null) {
                links = selectConsumableLinks(snapshot.tcpLinks, snapshot.websocketLinks, snapshot.quicLinks,
                        com.netease.nimlib.abtest.ABTestConfigHelper.getCrMultiLinkConfig());
                fromAppKey = true;
            }
        }
        // snapshot can be non-null with no usable links, so both are checked.
        if (snapshot == null || links.isEmpty()) {
            return null;
        }
        return new LbsSnapshot(snapshot, links, fromAppKey);
    }

    private void cancelTimeout() {
        // The fields are read and cleared before removing the task, so the stored timer is
        // forgotten even when only one of handler and task is set.
        android.os.Handler h = timeoutHandler;
        Runnable task = timeoutTask;
        timeoutHandler = null;
        timeoutTask = null;
        timeoutGeneration = -1;
        if (h != null && task != null) {
            h.removeCallbacks(task);
        }
    }

    /**
     * 生成一次无回调请求的 RequestState。
     *
     * @return RequestState
     */
    private RequestState nextRequestState() {
        // A prefetch may overwrite cachedLinks later only when no callback request is waiting, has
        // timed out, or was answered by the overseas no-cache path; e.g. a prefetch started during
        // a bounded wait gets boundedWait=false and leaves the cache alone.
        boolean bounded = !boundedWaiting && !boundedWaitTimedOut
                && !overseasNoCache;
        // The pre-incremented requestSeq becomes this prefetch's generation, making every earlier
        // prefetch stale.
        return new RequestState(++requestSeq, true, bounded, fallbackIndex);
    }

    /**
     * 递增请求序列号并清除预取状态。
     */
    private void bumpRequestAndReset() {
        requestSeq++;
        prefetching = false;
        clearPrefetchKey();
    }

    /**
     * 从提供者链接列表中取出下一个链接。
     *
     * @return 链接地址
     */
    private com.netease.nimlib.push.net.lbs.LinkAddress nextProviderLink() {
        // Reports the whole provider list each time a link is taken.
        reportLinks(providerLinks);
        // Wraps around: with 2 provider links the picks go 0, 1, 0, 1.
        if (providerIndex >= providerLinks.size()) {
            providerIndex = 0;
        }
        return providerLinks.get(providerIndex++);
    }

    /**
     * 在构造函数中从持久化缓存恢复链接列表。
     */
    private synchronized void restoreSnapshotOnInit() {
        // With no usable snapshot, cachedLinks stays empty and the first pick returns null.
        LbsSnapshot s = buildSnapshot();
        if (s == null) {
            return;
        }
        applySnapshot(s);
    }

    /**
     * 根据快照填充内存状态。
     *
     * @param s 快照
     */
    private void applySnapshot(LbsSnapshot s) {
        QuicConnector.Result snapshot = LbsSnapshot.getSnapshot(s);
        Logger2.d("V2RoomLinkLbs", "restore room links from "
                + (LbsSnapshot.isFromAppKey(s) ? "appKey" : "room")
                + " snapshot, " + loginInfo
                + " raw(tcp=" + snapshot.tcpLinks.size()
                + ",websocket=" + snapshot.websocketLinks.size()
                + ",quic=" + snapshot.quicLinks.size()
                + ") selected=" + LbsSnapshot.getSelectedLinks(s).size());
        // Replaces rather than merges, and restarts the round robin at the first selected link.
        cachedLinks.clear();
        cachedLinks.addAll(LbsSnapshot.getSelectedLinks(s));
        cachedIndex = 0;
        fetchTimestamp = snapshot.timestamp;
        ttlMs = snapshot.ttlMs;
        snapshotGeneration = snapshot.generation;
        // Only a room-level snapshot enables TTL and last-address prefetches; an app-key snapshot
        // instead triggers one room request right away.
        precisePrefetch = !LbsSnapshot.isFromAppKey(s);
        if (LbsSnapshot.isFromAppKey(s)) {
            prefetchLinks("restore room links from app key fallback snapshot, request precise room lbs, " + loginInfo);
        }
    }

    /**
     * 从外部链接提供者获取链接地址。
     *
     * @return 是否成功
     */
    public boolean fetchLinksFromProvider() {
        // First check under the lock: an existing list is kept and its round robin restarted
        // instead of asking the provider again.
        synchronized (this) {
            if (shutdown) {
                Logger2.d("V2RoomLinkLbs", "getLinkFromProvider ignored when shutdown");
                return false;
            }
            if (!providerLinks.isEmpty()) {
                providerIndex = 0;
                return true;
            }
        }

        java.util.List<com.netease.nimlib.push.net.lbs.LinkAddress> validLinks = new java.util.ArrayList<>();
        java.util.List<String> links = null;
        // The provider runs without this object's lock held; its exceptions are logged and treated
        // as no links.
        if (loginInfo.getConfig().getLinkProvider() != null) {
            try {
                links = loginInfo.getConfig().getLinkProvider().getLinkAddress(loginInfo.getRoomId(), loginInfo.getAccountId());
            } catch (Throwable throwable) {
                Logger2.e("V2RoomLinkLbs", "getLinkAddress", throwable);
            }
            if (links != null) {
                int invalidCount = 0;
                // Empty strings and addresses LinkAddress rejects are counted and skipped; e.g. a
                // provider result of an empty string, one valid and one invalid address gives one
                // valid link and invalidCount 2.
                for (String link : links) {
                    if (android.text.TextUtils.isEmpty(link)) {
                        invalidCount++;
                        continue;
                    }
                    com.netease.nimlib.push.net.lbs.LinkAddress address = new com.netease.nimlib.push.net.lbs.LinkAddress(link);
                    if (!address.isValid()) {
                        invalidCount++;
                        continue;
                    }
                    validLinks.add(address);
                }
                if (invalidCount > 0) {
                    Logger2.e("V2RoomLinkLbs", "getLinkFromProvider filter invalid links, loginInfo=" + loginInfo
                            + ", invalidCount=" + invalidCount
                            + ", validCount=" + validLinks.size());
                }
            }
        } else {
            Logger2.e("V2RoomLinkLbs", "getLinkFromProvider skip as getLinkProvider is null");
        }
        // Second check: shutdown or another thread may have filled providerLinks while the
        // provider ran; an existing list wins and this result is dropped.
        synchronized (this) {
            if (shutdown) {
                Logger2.d("V2RoomLinkLbs", "getLinkFromProvider result ignored when shutdown");
                return false;
            }
            if (!providerLinks.isEmpty()) {
                providerIndex = 0;
                return true;
            }
            if (validLinks.isEmpty()) {
                Logger2.d("V2RoomLinkLbs", "getLinkFromProvider isEmpty:" + com.netease.nimlib.argcheck.CollectionUtils.format(links));
                return false;
            }
            providerLinks.clear();
            providerLinks.addAll(validLinks);
            providerIndex = 0;
            return true;
        }
    }

    /**
     * 从默认链接配置中获取链接地址。
     *
     * @return 是否有可用的默认链接
     */
    public synchronized boolean fetchLinksFromDefault() {
        // Resolved only while the queue is empty; a partly polled queue is kept as it is.
        if (!defaultLinks.isEmpty()) {
            return true;
        }
        // Default links are resolved per LBS key; an invalid result is logged with its diagnostics
        // and leaves the queue empty.
        DefaultLinkSource.DefaultLinkResult result = DefaultLinkSource.resolve(ChatroomUtils.getLbsKey(loginInfo));
        if (!result.isValid()) {
            Logger2.e("V2RoomLinkLbs", "getLinkFromDefault skip, loginInfo=" + loginInfo
                    + ", source=" + result.getSource()
                    + ", region=" + result.getRegion()
                    + ", regionSource=" + result.getRegionSource()
                    + ", invalidLinkCount=" + result.getInvalidLinkCount()
                    + ", diagnostic=" + result.getDiagnostic());
            return false;
        }
        List<com.netease.nimlib.push.net.lbs.LinkAddress> links = result.getDefaultLinks();
        Logger2.d("V2RoomLinkLbs", "getLinkFromDefault success, loginInfo=" + loginInfo
                + ", source=" + result.getSource()
                + ", region=" + result.getRegion()
                + ", regionSource=" + result.getRegionSource()
                + ", invalidLinkCount=" + result.getInvalidLinkCount()
                + ", defaultLinkCount=" + links.size());
        defaultLinks.clear();
        defaultLinks.addAll(links);
        defaultLinkCount = defaultLinks.size();
        return true;
    }

    /**
     * 按优先级顺序取出地址（Provider → Default）。
     *
     * @return 链接地址
     */
    public synchronized com.netease.nimlib.push.net.lbs.LinkAddress popLinkAddress() {
        // Provider links are reused in a cycle and take priority; default links are consumed, so
        // once every default link has been polled this returns null until fetchLinksFromDefault
        // refills the queue.
        if (!providerLinks.isEmpty()) {
            return nextProviderLink();
        }
        if (!defaultLinks.isEmpty()) {
            // The report is taken before poll, so it includes the address being handed out.
            reportLinks(new java.util.ArrayList<>(defaultLinks));
            com.netease.nimlib.push.net.lbs.LinkAddress address = defaultLinks.poll();
            Logger2.d("V2RoomLinkLbs", "popLinkAddress from default link, loginInfo=" + loginInfo);
            return address;
        }
        return null;
    }

    /**
     * 从运行时缓存中清除缓存链接。
     */
    public synchronized void clearCachedLinks() {
        cachedLinks.clear();
        cachedIndex = 0;
        // Without room-level links TTL-driven prefetching is switched off until new links are
        // applied.
        precisePrefetch = false;
    }

    /**
     * Starts over from fresh link lists: the cached, provider and default lists are all cleared.
     */
    public synchronized void resetLinks() {
        clearCachedLinks();
        clearProviderLinks();
        clearDefaultLinks();
    }

    /**
     * The cached link picked last failed: it is dropped from the list, so later picks move past
     * it. A link taken from the provider or default lists has already been moved past.
     */
    public synchronized void markLinkFailed() {
        // Example: with links [A, B, C] and cachedIndex 2 after B was picked, B is removed,
        // cachedIndex becomes 1 and the next pick returns C. Nothing happens when no link has been
        // picked yet (cachedIndex 0) or the index no longer fits the list.
        int last = cachedIndex - 1;
        if (last >= 0 && last < cachedLinks.size()) {
            cachedLinks.remove(last);
            cachedIndex = last;
        }
    }

    /**
     * 从运行时缓存中清除提供者链接。
     */
    public synchronized void clearProviderLinks() {
        providerLinks.clear();
        providerIndex = 0;
    }

    /**
     * 获取缓存链接数量。
     *
     * @return 缓存链接数量
     */
    public synchronized int getCachedLinkCount() {
        return cachedLinks.size();
    }

    /**
     * 获取默认链接数量。
     *
     * @return 默认链接数量
     */
    public synchronized int getDefaultLinkCount() {
        // Count from the last fill, not the number still queued.
        return defaultLinkCount;
    }

    /**
     * Bumping generation and requestSeq makes every in-flight callback request and prefetch stale,
     * and the cancelled timer plus callbackConsumed keep a pending timeout from answering.
     */
    public void shutdown() {
        synchronized (this) {
            shutdown = true;
            cancelTimeout();
            generation++;
            requestSeq++;
            callbackConsumed = true;
            boundedWaiting = false;
            prefetching = false;
            clearPrefetchKey();
        }
    }

    /**
     * @return 是否参与聊天室 LBS QUIC 选链（当前恒为 false）
     */
    public static boolean isQuicEnabled() {
        // Because this returns false, isLinkUsable rejects every QUIC link in cachedLinks.
        return false;
    }

    /**
     * 发送 LBS 请求（含 bounded-wait 超时 + generation 回调保护）。
     *
     * @param callback 房间 token 回调
     * @param loginInfo 登录信息
     */
    public void requestRoomToken(RoomLinkManager.RoomTokenCallback callback,
                                 com.netease.nimlib.v2.chatroom.lbs.ChatroomLoginInfo loginInfo) {
        // Resets the report manager's state for this room before a new attempt.
        com.netease.nimlib.report.ReportManager.getInstance().clearRoomState(this.loginInfo.getRoomId());

        RequestState rs;
        List<String> lbsList;
        String lbsUrl;
        String lbsSkipReason;
        boolean cachedRestored = false;

        // The choice of path and the counter updates it needs happen under the lock; network work
        // and callbacks run after it is released.
        synchronized (this) {
            lbsList = LbsAddressProvider.getLbsAddresses();
            lbsUrl = null;
            lbsSkipReason = null;
            // No LBS URL configured: answered as disconnected without a request.
            if (lbsList == null || lbsList.isEmpty()) {
                lbsSkipReason = "chatRoomLbsList empty";
                rs = finishWithoutWait(callback);
            } else if (fallbackIndex >= lbsList.size()) {
                lbsSkipReason = "chatRoomLbsList exhausted";
                rs = finishWithoutWait(callback);
            } else if (callback != null && LbsTimeouts.isOverseas()) {
                if (restoreFromSnapshot()) {
                    cachedRestored = true;
                    rs = null;
                    markConsumed();
                } else {
                    lbsSkipReason = "overseas no-cache skip wait";
                    markOverseasNoCache();
                    rs = null;
                }
            } else {
                RequestState requestState;
                if (callback != null) {
                    // The callback is wrapped so resolveGeneration can recover its generation even
                    // where no RequestState is passed.
                    requestState = startBoundedWait(callback);
                    callback = new GenerationCallback(RequestState.getGeneration(requestState), callback);
                } else {
                    requestState = nextRequestState();
                }
                rs = requestState;
                // For a prefetch this is the shared fallbackIndex captured in nextRequestState;
                // its later retries advance only the prefetch's own copy.
                lbsUrl = lbsList.get(RequestState.getFallbackIndex(rs));
            }
        }

        // The restored links are already in cachedLinks; only the callback remains.
        if (cachedRestored) {
            notifyRoomToken(callback);
            return;
        }

        // Only the overseas no-cache case starts a background prefetch; for the empty or exhausted
        // cases a prefetch would hit the same list.
        if (lbsSkipReason != null && lbsList != null && !lbsList.isEmpty()) {
            if (lbsSkipReason.contains("overseas")) {
                prefetchLinks("overseas no-cache skip wait");
            }
        }

        // Reached for the empty, exhausted and overseas no-cache paths; with a null callback only
        // ChatroomNotifier hears of it.
        if (lbsUrl == null) {
            onLbsUnavailable(V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(),
                    lbsSkipReason, callback);
            return;
        }
        requestLbsHttp(lbsUrl, callback, rs);
    }

    /**
     * 从持久化缓存恢复后通知房间 token 可用。
     *
     * @param callback 回调
     */
    private void notifyRoomToken(RoomLinkManager.RoomTokenCallback callback) {
        if (callback == null) {
            return;
        }
        if (shutdown) {
            Logger2.e("V2RoomLinkLbs", "notifyRoomTokenFromRestoredSnapshot when shutdown");
            return;
        }
        callback.onGetRoomToken(V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode());
    }

    /**
     * An empty key is always granted without claiming, so prefetches without an LBS key or room id
     * are never collapsed; otherwise the first caller adds the key and later callers get false
     * until clearPrefetchKey removes it.
     */
    private static boolean tryAcquirePrefetchKey(String key) {
        if (android.text.TextUtils.isEmpty(key)) {
            return true;
        }
        synchronized (prefetchKeys) {
            return !prefetchKeys.contains(key) && prefetchKeys.add(key);
        }
    }

    /**
     * 从 LBS 获取房间令牌（NimHttpClient）。
     *
     * @param lbsUrl 要请求的 URL
     * @param callback 回调
     * @param rs RequestState
     */
    private void requestLbsHttp(String lbsUrl, RoomLinkManager.RoomTokenCallback callback, RequestState rs) {
        // k is sent only when an app key exists; id and rid carry the account and room.
        Map<String, String> params = new HashMap<>();
        String appKey = loginInfo.getAppKey();
        if (!TextUtils.isEmpty(appKey)) {
            params.put("k", appKey);
        }
        params.put("id", loginInfo.getAccountId());
        params.put("rid", loginInfo.getRoomId());
        params.put("sv", String.valueOf(101105));
        params.put("tp", "1");
        // dt 由 AB 实验开关决定
        params.put("dt", ABTestConfigHelper.isDualStackRacingEnabled() ? "1" : "0");
        // nt is capped at 2: a network state value above 2, e.g. 4, is sent as 2, while 0, 1 and 2
        // pass unchanged.
        int netType = NetworkStates.current().getValue();
        params.put("nt", String.valueOf(netType > 2 ? 2 : netType));

        final String finalLbsUrl = RoomLinkManager.appendQueryParams(lbsUrl, params);
        Logger2.d("V2RoomLinkLbs", "getRoomTokenFromLbsByHttpClient: " + lbsUrl + "->" + finalLbsUrl + " " + loginInfo);

        final int timeoutMs = getTimeoutMs();
        Logger2.d("V2RoomLinkLbs", "getRoomTokenFromLbsByHttpClient timeoutMs:" + timeoutMs + ", lbsUrl=" + finalLbsUrl);
        // Start time for the record built on failure or exception.
        final long startTime = Clock.now();

        // Read once per request, so the response callback uses the same mode the request was
        // posted with.
        final boolean async = ABTestConfigHelper.isCrRoomLinkAsyncEnabled();

        try {
            NimHttpClient.getInstance().init(SdkConfig.getContext());
            NimHttpClient.getInstance().post(
                    finalLbsUrl,
                    null,
                    "",
                    true,
                    !async,
                    null,
                    timeoutMs,
                    new NimHttpClient.Callback() {
                        @Override
                        public void onResponseWithIp(final String response, final int resCode, final Throwable exception, final String responseHeaders) {
                            final long endTime = Clock.now();
                            // The lambda carries this request's callback and RequestState, so the
                            // response is judged against the counters at the time it is handled.
                            Runnable task = () -> onHttpResponse(
                                    response, resCode, exception, responseHeaders, finalLbsUrl, callback, rs, startTime, endTime);
                            // With the async flag the handling runs on the ChatRoomLbs handler;
                            // otherwise it runs on the thread that delivers the response.
                            if (async) {
                                getOrCreateHandler().post(task);
                            } else {
                                task.run();
                            }
                        }

                        @Override
                        public void onResponse(final String response, final int resCode, final Throwable exception) {
                            // Without headers the record's local-IP field is empty.
                            onResponseWithIp(response, resCode, exception, "");
                        }
                    }
            );
        } catch (Throwable exception) {
            Logger2.e("V2RoomLinkLbs", "get room token from NimHttpClient exception, loginInfo=" + loginInfo
                    + ", error=" + exception.getMessage()
                    + ", maybe the callback throws exception!", exception);
            // Any exception from the post, including one thrown by the handling when it runs
            // inline, moves on to the high-availability path with a record of the exception.
            com.netease.nimlib.report.model.LbsRecord.Detail entry = buildLbsRecord(finalLbsUrl, 0, "", "", startTime, Clock.now(), "exception=" + exception);
            requestLbsHighAvailable(finalLbsUrl, callback, entry, rs);
        }
    }

    /**
     * 处理 HTTP 响应的内部方法。
     *
     * @param response 响应体
     * @param resCode HTTP 状态码
     * @param exception 异常
     * @param responseHeaders 响应头
     * @param finalLbsUrl 请求的 URL
     * @param callback 回调
     * @param rs RequestState
     * @param startTime 开始时间戳
     * @param endTime 结束时间戳
     */
    private void onHttpResponse(final String response, final int resCode, final Throwable exception,
                                final String responseHeaders, final String finalLbsUrl,
                                final RoomLinkManager.RoomTokenCallback callback, RequestState rs,
                                final long startTime, final long endTime) {
        Logger2.d("V2RoomLinkLbs", "getRoomTokenFromLbs " + loginInfo + " onResponse: " + response + " " + resCode + " " + exception);
        // The response code is compared with the SDK success code; anything else, including a
        // transport exception, goes to the high-availability tool for the same URL.
        if (resCode == V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode()) {
            // The retry flag is true here: an empty or unparsable body also gets one try through
            // the high-availability tool, and the record built here serves as its preflight error.
            handleLbsResponse(response, finalLbsUrl, true, callback, "NimHttpClient",
                    buildLbsRecord(finalLbsUrl, resCode, response, responseHeaders, startTime, endTime, "parse response failed"), rs);
        } else {
            String error = "http failed, code=" + resCode;
            if (exception != null) {
                error += ", exception=" + exception;
            }
            requestLbsHighAvailable(finalLbsUrl, callback, buildLbsRecord(finalLbsUrl, resCode, response, responseHeaders, startTime, endTime, error), rs);
        }
    }

    /**
     * Second attempt for one LBS URL: it skips stale or shut-down requests, then posts a request
     * whose completion success goes to handleLbsResponse without another retry and whose failure
     * goes to onGetRoomTokenFromLbsFailed.
     */
    private void requestLbsHighAvailable(final String lbsUrl,
                                         final RoomLinkManager.RoomTokenCallback callback,
                                         final com.netease.nimlib.report.model.LbsRecord.Detail preflightErrorEntry,
                                         RequestState rs) {
        if (checkHighAvailableCallback(callback, rs)) {
            Logger2.d("V2RoomLinkLbs", "getRoomTokenFromLbsByHighAvailableTool skip stale request, lbsUrl=" + lbsUrl + ", loginInfo=" + loginInfo);
            return;
        }
        Logger2.d("V2RoomLinkLbs", "getRoomTokenFromLbsByHighAvailableTool: " + lbsUrl + " " + loginInfo);
        try {
            final HighAvailableTool.HavHttpRequest request = new HighAvailableTool.HavHttpRequest();
            request.setUrl(lbsUrl);
            // Falls back to HTTP DNS when the direct request fails; the preflight record carries
            // why the first attempt failed.
            request.setUseHttpDnsIfFail(true);
            request.setRequestScene(2);
            request.setPreflightErrorJson(com.netease.nimlib.report.model.LbsRecord.toJson(preflightErrorEntry));
            request.setCheckCallback(new HighAvailableTool.HttpRequestCheckCallback() {
                @Override
                public boolean onHttpRequestCheck(HighAvailableTool.HttpRequestCheckParam param, boolean needRecheck) {
                    Logger2.d("V2RoomLinkLbs", "HavHttpRequest onHttpRequestCheck: " + param + ", " + needRecheck);
                    try {
                        JSONObject body = new JSONObject(param.getBody());
                        JSONArray linkArray = body.optJSONArray("link");
                        JSONArray weblinkArray = body.optJSONArray("weblink");
                        JSONArray quiclinkArray = body.optJSONArray("quiclink");
                        // optJSONArray returns null for an absent key or a non-array value, so a
                        // body lacking any of the three arrays is rejected; an empty array passes,
                        // and a body that is not JSON is rejected in the catch.
                        if (linkArray == null || weblinkArray == null || quiclinkArray == null) {
                            Logger2.e("V2RoomLinkLbs", "HavHttpRequest onHttpRequestCheck link array null false: " + body + " " + param + " " + needRecheck);
                            return false;
                        }
                        Logger2.d("V2RoomLinkLbs", "HavHttpRequest onHttpRequestCheck true: " + body + " " + param + " " + needRecheck);
                        return true;
                    } catch (Throwable e) {
                        Logger2.e("V2RoomLinkLbs", "HavHttpRequest onHttpRequestCheck false: " + e + " " + param + " " + needRecheck, e);
                        return false;
                    }
                }
            });
            request.setCompleteCallback(new HighAvailableTool.HttpRequestCompleteCallback() {
                @Override
                public void onHttpRequestComplete(HighAvailableTool.HttpRequestCompleteParam param) {
                    Logger2.d("V2RoomLinkLbs", "HavHttpRequest onHttpRequestComplete: " + param);
                    if (param == null) {
                        onGetRoomTokenFromLbsFailed(CallerSource.LBS, lbsUrl, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(), "HavHttpRequest by HighAvailableTool onHttpRequestComplete null", null, callback, rs);
                    } else if (param.getCode() != null && param.getCode().getErrorCode() == V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode()) {
                        handleLbsResponse(param.getBody(), lbsUrl, false, callback, "HighAvailableTool", null, rs);
                    } else {
                        onGetRoomTokenFromLbsFailed(CallerSource.LBS, lbsUrl, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(), "HavHttpRequest by HighAvailableTool onHttpRequestComplete: " + param, null, callback, rs);
                    }
                }
            });
            final HighAvailableManager manager = com.netease.nimlib.plugin.PluginManager.getInstance().getHighAvailablePlugin().getHighAvailableManager();
            // The tool is looked up only after init completes; if it is still missing, the request
            // fails with a disconnected code, which moves on to the next LBS URL.
            manager.init(new HighAvailableVoidCallback() {
                @Override
                public void onCallBack() {
                    HighAvailableTool tool = manager.getTool();
                    if (tool == null) {
                        onGetRoomTokenFromLbsFailed(CallerSource.LBS, lbsUrl, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(), "HighAvailableTool unavailable after init", null, callback, rs);
                        return;
                    }
                    tool.postHttpRequest(request);
                }
            });
        } catch (Throwable exception) {
            Logger2.e("V2RoomLinkLbs", "get room token from HavHttpRequest exception, loginInfo=" + loginInfo + ", error=" + exception.getMessage() + ", maybe the callback throws exception!", exception);
            onGetRoomTokenFromLbsFailed(CallerSource.LBS, lbsUrl, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(), "HavHttpRequest by HighAvailableTool exception: " + exception, null, callback, rs);
        }
    }

    /**
     * Parses one LBS body, persists it and selects the links to use; retryHighAvailableWhenInvalid
     * is true only for the NimHttpClient attempt, so a bad body gets one high-availability retry
     * and a bad body from that tool goes straight to the failure path.
     */
    private void handleLbsResponse(String responseBody,
                                   String lbsUrl,
                                   boolean retryHighAvailableWhenInvalid,
                                   RoomLinkManager.RoomTokenCallback callback,
                                   String source,
                                   com.netease.nimlib.report.model.LbsRecord.Detail preflightErrorEntry,
                                   RequestState rs) {
        try {
            LbsResponse lbsResponse = LbsResponse.parse(responseBody);
            java.util.List<com.netease.nimlib.push.net.lbs.LinkAddress> tcpLinks = lbsResponse.getTcpLinks();
            java.util.List<com.netease.nimlib.push.net.lbs.LinkAddress> websocketLinks = lbsResponse.getWebsocketLinks();
            java.util.List<com.netease.nimlib.push.net.lbs.LinkAddress> quicLinks = lbsResponse.getQuicLinks();

            long persistedFetchTime = System.currentTimeMillis();
            int persistedNetworkType = NetworkUtils.getNetworkClass(SdkConfig.getContext());
            // Persisted before selection, so the stored entry is written even when no usable link
            // is selected or this request turns out to be stale.
            synchronized (this) {
                persistLbsResult(lbsResponse, persistedFetchTime, persistedNetworkType);
            }
            List<com.netease.nimlib.push.net.lbs.LinkAddress> selectedLinks =
                    selectConsumableLinks(tcpLinks, websocketLinks, quicLinks,
                            com.netease.nimlib.abtest.ABTestConfigHelper.getCrMultiLinkConfig());

            // Nothing usable is treated like a failed request for this URL.
            if (selectedLinks.isEmpty()) {
                if (retryHighAvailableWhenInvalid) {
                    if (preflightErrorEntry != null) {
                        preflightErrorEntry.setDescription("no addressed in response by " + source + ": " + responseBody);
                    }
                    requestLbsHighAvailable(lbsUrl, callback, preflightErrorEntry, rs);
                } else {
                    onGetRoomTokenFromLbsFailed(CallerSource.LBS, lbsUrl, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(), "no addressed in response by " + source + ": " + responseBody, responseBody, callback, rs);
                }
            } else {
                // Only the NimHttpClient path passes a record; the high-availability path passes
                // null and reportCallerRecord does nothing.
                reportCallerRecord(preflightErrorEntry);
                onGetRoomTokenFromLbsSucceed(
                        CallerSource.LBS,
                        lbsUrl, selectedLinks, lbsResponse, responseBody, callback, rs,
                        persistedFetchTime, persistedNetworkType);
            }
        } catch (Throwable exception) {
            // Parse or persist errors take the same retry-or-fail choice as an empty selection.
            Logger2.e("V2RoomLinkLbs", "handleLbsResponse " + exception, exception);
            if (retryHighAvailableWhenInvalid) {
                if (preflightErrorEntry != null) {
                    preflightErrorEntry.setDescription("ex when handle response by " + source + ": " + responseBody + " " + exception);
                }
                requestLbsHighAvailable(lbsUrl, callback, preflightErrorEntry, rs);
            } else {
                onGetRoomTokenFromLbsFailed(CallerSource.LBS
                        , lbsUrl, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(),
                        "ex when handle response by " + source + ": " + responseBody + " " + exception,
                        responseBody, callback, rs);
            }
        }
    }

    /**
     * 按协议复制有效链接，并按配置从 LBS 响应中选择链接。
     *
     * @param tcpLinks TCP 链接
     * @param websocketLinks WebSocket 链接
     * @param quicLinks QUIC 链接
     * @param crMultiLinkConfig 多连接配置
     * @return 选定的链接地址
     */
    public static List<com.netease.nimlib.push.net.lbs.LinkAddress> selectConsumableLinks(
            List<com.netease.nimlib.push.net.lbs.LinkAddress> tcpLinks,
            List<com.netease.nimlib.push.net.lbs.LinkAddress> websocketLinks,
            List<com.netease.nimlib.push.net.lbs.LinkAddress> quicLinks,
            String crMultiLinkConfig) {
        // Copies keep the type stamping from changing the caller's lists; null and invalid entries
        // are dropped.
        List<com.netease.nimlib.push.net.lbs.LinkAddress> tcpCopies =
                copyLinksWithProtocol(tcpLinks, com.netease.nimlib.push.net.lbs.LinkAddress.LinkProtocol.TCP);
        List<com.netease.nimlib.push.net.lbs.LinkAddress> websocketCopies =
                copyLinksWithProtocol(websocketLinks, com.netease.nimlib.push.net.lbs.LinkAddress.LinkProtocol.WEBSOCKET);
        List<com.netease.nimlib.push.net.lbs.LinkAddress> quicCopies =
                copyLinksWithProtocol(quicLinks, com.netease.nimlib.push.net.lbs.LinkAddress.LinkProtocol.QUIC);

        int tcpCount = 0;
        int websocketCount = 0;
        int quicCount = 0;
        // Per-protocol counts come from the multi-link config; a missing config or a missing or
        // non-positive entry leaves a count at 0, e.g. a config parsed to tcp=2, websocket=-1
        // gives tcpCount 2 and websocketCount 0.
        if (!TextUtils.isEmpty(crMultiLinkConfig)) {
            Map<String, Integer> limits = RoomLinkManager.parseToSimpleMap(crMultiLinkConfig);
            tcpCount = positiveOrZero(limits.get("tcp"));
            websocketCount = positiveOrZero(limits.get("websocket"));
            positiveOrZero(limits.get("quic"));
        }
        List<com.netease.nimlib.push.net.lbs.LinkAddress> selectedLinks = RoomLinkManager.combineLinksCyclic(
                tcpCopies, websocketCopies, quicCopies,
                tcpCount, websocketCount, quicCount);

        Logger2.d("V2RoomLinkLbs", "selectConsumableLbsLinks raw(tcp=" + tcpLinks.size()
                + ",websocket=" + websocketLinks.size()
                + ",quic=" + quicLinks.size()
                + ") effective(tcp=" + tcpCount
                + ",websocket=" + websocketCount
                + ",quic=" + quicCount
                + ") selected(tcp=" + countLinksByProtocol(selectedLinks,
                com.netease.nimlib.push.net.lbs.LinkAddress.LinkProtocol.TCP)
                + ",websocket=" + countLinksByProtocol(selectedLinks,
                com.netease.nimlib.push.net.lbs.LinkAddress.LinkProtocol.WEBSOCKET)
                + ",quic=" + countLinksByProtocol(selectedLinks,
                com.netease.nimlib.push.net.lbs.LinkAddress.LinkProtocol.QUIC) + ")");

        // Whenever the combination comes back empty, every valid TCP copy is returned instead;
        // with no valid TCP link the result stays empty.
        if (selectedLinks.isEmpty()) {
            List<com.netease.nimlib.push.net.lbs.LinkAddress> fallbackLinks
                    = new ArrayList<>(tcpCopies);
            Logger2.d("V2RoomLinkLbs", "selectConsumableLbsLinks fallback tcp=" + fallbackLinks.size()
                    + ", configPresent=" + !TextUtils.isEmpty(crMultiLinkConfig));
            return fallbackLinks;
        }
        return selectedLinks;
    }

    /**
     * Maps null and values at or below 0 to 0; e.g. null gives 0, -3 gives 0, 2 gives 2.
     */
    private static int positiveOrZero(Integer value) {
        return value != null && value > 0 ? value : 0;
    }

    /**
     * Returns new objects stamped with the given protocol, in input order.
     */
    private static List<com.netease.nimlib.push.net.lbs.LinkAddress> copyLinksWithProtocol(
            List<com.netease.nimlib.push.net.lbs.LinkAddress> links,
            com.netease.nimlib.push.net.lbs.LinkAddress.LinkProtocol protocol) {
        List<com.netease.nimlib.push.net.lbs.LinkAddress> result
                = new ArrayList<>();
        for (com.netease.nimlib.push.net.lbs.LinkAddress link : links) {
            if (link == null || !link.isValid()) {
                continue;
            }
            com.netease.nimlib.push.net.lbs.LinkAddress copy
                    = new com.netease.nimlib.push.net.lbs.LinkAddress(link);
            copy.setLinkType(protocol);
            result.add(copy);
        }
        return result;
    }

    /**
     * Used only for the selection log.
     */
    private static int countLinksByProtocol(List<com.netease.nimlib.push.net.lbs.LinkAddress> links,
                                            com.netease.nimlib.push.net.lbs.LinkAddress.LinkProtocol protocol) {
        int count = 0;
        for (com.netease.nimlib.push.net.lbs.LinkAddress link : links) {
            if (link != null && link.getLinkType() == protocol) {
                count++;
            }
        }
        return count;
    }

    /**
     * 上报调用者的 LBS 成功记录。
     *
     * @param entry LbsRecord 条目
     */
    private void reportCallerRecord(com.netease.nimlib.report.model.LbsRecord.Detail entry) {
        // Null for the high-availability path, which builds no record here.
        if (entry == null) {
            return;
        }
        // Turns the NimHttpClient attempt into a success record: URL, code, header field, response
        // and timing are copied and the description is set to success; reporting errors are only
        // logged, so they cannot fail the LBS result.
        try {
            com.netease.nimlib.report.model.LbsRecord record = new com.netease.nimlib.report.model.LbsRecord();
            record.setType(1);
            record.setScene(2);
            record.setRetryCount(0);
            record.setStartTime(entry.getStartTime());
            record.setDuration(entry.getDuration());
            record.setSucceed(true);
            com.netease.nimlib.report.model.LbsRecord.Detail failedDetail = new com.netease.nimlib.report.model.LbsRecord.Detail();
            failedDetail.setUrl(entry.getUrl());
            failedDetail.setCode(entry.getCode());
            failedDetail.setLocalIp(entry.getLocalIp());
            failedDetail.setResponse(entry.getResponse());
            failedDetail.setStartTime(entry.getStartTime());
            failedDetail.setDuration(entry.getDuration());
            failedDetail.setFromHttpDns(false);
            failedDetail.setResultType(0);
            failedDetail.setDescription("success");
            record.addDetail(failedDetail);
            Logger2.d("V2RoomLinkLbs", "reportChatRoomCallerLbsRecord, code=" + entry.getCode());
            com.netease.nimlib.report.LbsRecordManager.recordEvent(record);
        } catch (Throwable throwable) {
            Logger2.e("V2RoomLinkLbs", "reportChatRoomCallerLbsRecord failed", throwable);
        }
    }

    /**
     * 构建 LBS 记录。
     *
     * @param lbsUrl URL
     * @param code 状态码
     * @param body 响应体
     * @param responseHeaders 响应头
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param detail 备注
     * @return LbsRecord 条目对象
     */
    private com.netease.nimlib.report.model.LbsRecord.Detail buildLbsRecord(
            String lbsUrl,
            int code,
            String body,
            String responseHeaders,
            long startTime,
            long endTime,
            String detail) {
        com.netease.nimlib.report.model.LbsRecord.Detail entry = new com.netease.nimlib.report.model.LbsRecord.Detail();
        entry.setUrl(lbsUrl);
        entry.setCode(code);
        // The responseHeaders argument is stored in the local-IP field, with null mapped to an
        // empty string.
        entry.setLocalIp(responseHeaders == null ? "" : responseHeaders);
        entry.setResponse(body);
        entry.setStartTime(startTime);
        // Duration is clamped at 0; e.g. start 1000 and end 990 give 0 instead of -10.
        entry.setDuration(Math.max(0, endTime - startTime));
        entry.setFromHttpDns(false);
        entry.setResultType(-1);
        entry.setDescription(detail);
        return entry;
    }

    /**
     * 成功获取 LBS 响应时的回调。
     *
     * @param source 数据来源
     * @param lbsUrl 请求的 URL
     * @param linkAddresses 解析的链接地址列表
     * @param lbsResponse 解析后的 LBS 响应
     * @param responseBody 响应体
     * @param callback 回调
     * @param rs RequestState
     * @param fetchTimestamp 获取时间
     * @param networkType 网络类型
     */
    private void onGetRoomTokenFromLbsSucceed(
            CallerSource source,
            String lbsUrl,
            List<com.netease.nimlib.push.net.lbs.LinkAddress> linkAddresses,
            LbsResponse lbsResponse,
            String responseBody,
            RoomLinkManager.RoomTokenCallback callback,
            RequestState rs,
            long fetchTimestamp,
            int networkType) {
        FetchStamp stamp;
        boolean shouldRecord = false;
        synchronized (this) {
            // A prefetch result overwrites cachedLinks only when it is still the latest request
            // and its state allowed it (boundedWait), and releases the prefetch claim only when
            // still latest; a stale prefetch changes nothing in memory.
            if (rs != null && RequestState.isNoCallback(rs)) {
                boolean isStale = !isLatestRequest(rs);
                stamp = applyLbsResult(linkAddresses, lbsResponse, !isStale && RequestState.isBoundedWait(rs), false, !isStale, fetchTimestamp, networkType);
            } else {
                // A callback result is applied only if it claims the current, unanswered
                // generation; a result arriving after a timeout or a newer request neither
                // overwrites memory nor calls back, though handleLbsResponse has already persisted
                // it.
                shouldRecord = callback != null && consumeLbsCallback(callback, rs, "success");
                boolean shouldCallback = callback == null || shouldRecord;
                // clearPrefetch holds only when there is no callback at all, so a callback request
                // never releases a prefetch claim here.
                stamp = applyLbsResult(linkAddresses, lbsResponse, shouldCallback, shouldCallback, callback == null, fetchTimestamp, networkType);
            }
            Logger2.d("V2RoomLinkLbs", "onGetRoomTokenFromLbsSucceed selectedCount=" + linkAddresses.size()
                    + ", networkType=" + FetchStamp.getGeneration(stamp)
                    + ", fetchTimestamp=" + FetchStamp.getFetchTimestamp(stamp));
        }
        V2NIMErrorCode code = V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS;
        // ChatroomNotifier receives every result, stale or not, before the callback decision.
        notifyChatroomResult(responseBody, code.getCode(), "");
        // The callback and report run outside the lock.
        if (shouldRecord) {
            com.netease.nimlib.report.ReportManager.getInstance().recordResult(
                    loginInfo.getRoomId(), code.getCode(), source, lbsUrl);
            if (shutdown) {
                Logger2.e("V2RoomLinkLbs", "onGetRoomTokenFromLbsSucceed when shutdown");
                return;
            }
            callback.onGetRoomToken(code.getCode());
        }
    }

    /**
     * Returns a stamp of the network type and fetch time whether or not anything was written.
     */
    private FetchStamp applyLbsResult(List<com.netease.nimlib.push.net.lbs.LinkAddress> link,
                                      LbsResponse lbsResponse,
                                      boolean overwriteCached,
                                      boolean updateBoundedWait,
                                      boolean clearPrefetch,
                                      long newFetchTimestamp,
                                      int newNetworkType) {
        // TTL and fetch time come from this response, and precisePrefetch turns on because these
        // are room-level links.
        if (overwriteCached) {
            clearCachedLinks();
            cachedLinks.addAll(link);
            snapshotGeneration = newNetworkType;
            fetchTimestamp = newFetchTimestamp;
            ttlMs = lbsResponse.getTtl();
            precisePrefetch = true;
        }
        if (updateBoundedWait) {
            boundedWaiting = false;
        }
        if (clearPrefetch) {
            prefetching = false;
            clearPrefetchKey();
        }
        return new FetchStamp(newNetworkType, newFetchTimestamp);
    }

    /**
     * LBS 不可用时的回调。
     *
     * @param resCode 错误码
     * @param errorMessage 错误描述
     * @param callback 回调
     */
    private void onLbsUnavailable(int resCode, String errorMessage, RoomLinkManager.RoomTokenCallback callback) {
        // Notified first, even for prefetches that have no callback.
        notifyChatroomResult(null, resCode, errorMessage);
        if (callback == null) {
            return;
        }
        com.netease.nimlib.report.ReportManager.getInstance().recordResult(
                loginInfo.getRoomId(), resCode, CallerSource.LBS, errorMessage);
        if (shutdown) {
            Logger2.e("V2RoomLinkLbs", "onGetRoomTokenFromLbsUnavailable when shutdown");
            return;
        }
        callback.onGetRoomToken(resCode);
    }

    /**
     * LBS 查找失败时的回调。
     *
     * @param source 数据来源
     * @param lbsUrl 请求的 URL
     * @param resCode 响应码
     * @param errorMessage 错误详情
     * @param responseBody 响应体
     * @param callback 回调
     * @param rs RequestState
     */
    private void onGetRoomTokenFromLbsFailed(
            CallerSource source,
            String lbsUrl,
            int resCode,
            String errorMessage,
            String responseBody,
            RoomLinkManager.RoomTokenCallback callback,
            RequestState rs) {
        boolean shouldRecordInHealthMonitor = false;
        boolean shouldIgnore;
        String retryUrl = null;
        int retryIndex = 0;
        int lbsCount = 0;
        synchronized (this) {
            // A stale prefetch, or a callback whose generation is outdated or already answered,
            // stops here: it neither retries nor advances fallbackIndex, but its error still goes
            // to ChatroomNotifier.
            if (rs != null && RequestState.isNoCallback(rs)
                    && !isLatestRequest(rs)) {
                shouldIgnore = true;
            } else if (callback != null && !checkCallbackValid(callback, rs, "onGetRoomTokenFromLbsFailed")) {
                shouldIgnore = true;
            } else {
                shouldIgnore = false;
                // A prefetch tracks its URL position in its own RequestState; a callback request
                // uses the shared fallbackIndex.
                int currentFallbackIndex = rs != null && RequestState.isNoCallback(rs)
                        ? RequestState.getFallbackIndex(rs) : fallbackIndex;
                Logger2.e("V2RoomLinkLbs", "onGetRoomTokenFromLbsFailed " + source + " " + lbsUrl + " " + loginInfo + " "
                        + resCode + " " + errorMessage + " " + currentFallbackIndex);
                int nextFallbackIndex = currentFallbackIndex + 1;
                // 只有带回调的请求推进全局 fallbackIndex，预取请求只推进自身的 RequestState
                if (rs == null || !RequestState.isNoCallback(rs)) {
                    fallbackIndex = nextFallbackIndex;
                }
                List<String> lbsList = LbsAddressProvider.getLbsAddresses();
                lbsCount = lbsList == null ? 0 : lbsList.size();
                // Example: with URLs [U0, U1, U2], a failure at index 0 retries U1; a failure at
                // index 2 gives next index 3, not below 3, so the request ends. A retry reuses the
                // same callback and RequestState, and the bounded-wait timer armed earlier keeps
                // counting.
                if (lbsCount > 0 && nextFallbackIndex < lbsCount) {
                    retryUrl = lbsList.get(nextFallbackIndex);
                    retryIndex = nextFallbackIndex;
                    if (rs != null && RequestState.isNoCallback(rs)) {
                        rs = RequestState.withFallbackIndex(rs, retryIndex);
                    }
                } else {
                    // Final failure: the callback is marked answered and its timer cancelled only
                    // if that timer belongs to this generation; a prefetch just releases its
                    // claim.
                    if (callback != null) {
                        callbackConsumed = true;
                        boundedWaiting = false;
                        cancelTimeoutIfCurrent(resolveGeneration(callback, rs));
                        shouldRecordInHealthMonitor = true;
                    }
                    prefetching = false;
                    clearPrefetchKey();
                }
            }
        }
        if (shouldIgnore) {
            Logger2.d("V2RoomLinkLbs", "onGetRoomTokenFromLbsFailed skip late generation, " + loginInfo
                    + ", lbsUrl=" + lbsUrl + ", resCode=" + resCode + ", errorMessage=" + errorMessage);
            notifyChatroomResult(responseBody, resCode, errorMessage);
            return;
        }
        // The retry runs outside the lock and without notifying ChatroomNotifier, which hears only
        // the final outcome.
        if (retryUrl != null) {
            Logger2.e("V2RoomLinkLbs", "onGetRoomTokenFromLbsFailed retry next lbs: " + loginInfo + " " + retryIndex + "/" + lbsCount);
            requestLbsHttp(retryUrl, callback, rs);
            return;
        }
        notifyChatroomResult(responseBody, resCode, errorMessage);
        // Only a callback request that reached the final failure is recorded and called back.
        if (shouldRecordInHealthMonitor) {
            com.netease.nimlib.report.ReportManager.getInstance().recordResult(
                    loginInfo.getRoomId(), resCode, source, lbsUrl + " " + errorMessage);
            if (shutdown) {
                Logger2.e("V2RoomLinkLbs", "onGetRoomTokenFromLbsFailed when shutdown");
                return;
            }
            callback.onGetRoomToken(resCode);
        }
    }

    /**
     * @param responseBody 接口原文（成功时）；失败时可为 null
     * @param resCode 错误码
     * @param errorMessage 错误描述
     */
    private void notifyChatroomResult(String responseBody, int resCode, String errorMessage) {
        // Success maps to a null error; a null message becomes an empty string.
        NIMErrorImpl error = resCode == V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode()
                ? null
                : new NIMErrorImpl(resCode, errorMessage == null ? "" : errorMessage);
        ChatroomNotifier.notifyResult(roomSession, responseBody, error);
    }

    /**
     * 从缓存的链接列表中轮询取出下一个 LBS 地址。
     *
     * @param checkTtl 是否检查 TTL
     * @return 地址，或 null
     */
    public synchronized LinkAddress pickLinkAddress(boolean checkTtl) {
        if (cachedLinks.isEmpty()) {
            return null;
        }

        return popCachedLink(checkTtl);
    }

    /**
     * Round robin over cachedLinks from cachedIndex, trying each entry at most once per call; e.g.
     * links [Q, T1, T2] with Q a QUIC link and cachedIndex 0: Q is skipped, T1 at index 1 is
     * returned and cachedIndex becomes 2.
     */
    private LinkAddress popCachedLink(boolean checkTtl) {
        reportLinks(cachedLinks);
        int size = cachedLinks.size();
        for (int index = 0; index < size; index++) {
            if (cachedIndex >= size) {
                cachedIndex = 0;
            }
            int currentIndex = cachedIndex++;
            LinkAddress linkAddress = cachedLinks.get(currentIndex);
            if (!isLinkUsable(linkAddress)) {
                continue;
            }
            // With checkTtl, handing out an address can start a prefetch when the links are past
            // their TTL or this is the last entry, for room-level links with LBS enabled; e.g.
            // with 3 links index 2 triggers it, and with fetchTimestamp 1000 and ttlMs 600000 any
            // time after 601000 counts as expired. The address is returned either way.
            if (checkTtl) {
                long now = System.currentTimeMillis();
                boolean ttlExpired = now - fetchTimestamp > ttlMs;
                if (ttlExpired) {
                    Logger2.d("V2RoomLinkLbs", "TTL expired: " + now + " - " + fetchTimestamp + " > " + ttlMs);
                }
                boolean lastAddress = currentIndex >= size - 1;
                if (loginInfo != null && loginInfo.isLbsEnabled()
                        && precisePrefetch
                        && (ttlExpired || lastAddress)) {
                    prefetchLinks("Prefetching new addresses: " + loginInfo + " " + currentIndex + " " + size);
                }
            }
            return linkAddress;
        }
        // Reached only when every entry was skipped, e.g. a list holding only QUIC links.
        Logger2.e("V2RoomLinkLbs", "popCachedLinkAddressLocked no consumable LBS address, loginInfo=" + loginInfo);
        return null;
    }

    private boolean isLinkUsable(com.netease.nimlib.push.net.lbs.LinkAddress linkAddress) {
        if (linkAddress.getLinkType() == com.netease.nimlib.push.net.lbs.LinkAddress.LinkProtocol.QUIC
                && !isQuicEnabled()) {
            Logger2.e("V2RoomLinkLbs", "skip QUIC LBS address because V2 QUIC capability is disabled, loginInfo=" + loginInfo);
            return false;
        }
        return true;
    }

    /**
     * 清除默认链接。
     */
    public synchronized void clearDefaultLinks() {
        // Returns early on an empty queue, so after all default links were polled defaultLinkCount
        // still holds the old fill size.
        if (defaultLinks.isEmpty()) {
            return;
        }
        defaultLinkCount = 0;
        defaultLinks.clear();
    }

    /**
     * 检查回调是否有效。
     *
     * @param callback 回调
     * @param rs RequestState
     * @param source 调用来源
     * @return true 表示有效
     */
    private boolean checkCallbackValid(RoomLinkManager.RoomTokenCallback callback, RequestState rs, String source) {
        // Valid only for the current generation while its callback is still unanswered; unlike
        // consumeLbsCallback it changes no state.
        int resolvedGeneration = resolveGeneration(callback, rs);
        if (resolvedGeneration != generation) {
            Logger2.d("V2RoomLinkLbs", source + " skip old generation, " + loginInfo
                    + ", generation=" + resolvedGeneration
                    + ", currentGeneration=" + generation);
            return false;
        }
        if (callbackConsumed) {
            Logger2.d("V2RoomLinkLbs", source + " skip, " + loginInfo
                    + ", generation=" + resolvedGeneration
                    + ", boundedWaitTimedOut=" + boundedWaitTimedOut);
            return false;
        }
        return true;
    }

    /**
     * True means skip the high-availability attempt: after shutdown, for a stale prefetch, or for
     * a callback request from an older generation or already answered.
     */
    private boolean checkHighAvailableCallback(RoomLinkManager.RoomTokenCallback callback, RequestState rs) {
        synchronized (this) {
            if (shutdown) {
                return true;
            }
            if (rs != null && RequestState.isNoCallback(rs)) {
                return !isLatestRequest(rs);
            }
            if (rs != null && RequestState.getGeneration(rs) != generation) {
                Logger2.d("V2RoomLinkLbs", "getRoomTokenFromLbsByHighAvailableTool skip old generation, " + loginInfo
                        + ", generation=" + RequestState.getGeneration(rs)
                        + ", currentGeneration=" + generation);
                return true;
            }
            return callback != null && !checkCallbackValid(callback, rs, "getRoomTokenFromLbsByHighAvailableTool");
        }
    }

    /**
     * Claims the callback for this result: on success the generation is marked answered, the
     * bounded wait ends and its timer is cancelled, so the timeout task and later results find it
     * consumed.
     */
    private boolean consumeLbsCallback(RoomLinkManager.RoomTokenCallback callback, RequestState rs, String action) {
        int resolvedGeneration = resolveGeneration(callback, rs);
        if (resolvedGeneration != generation) {
            Logger2.d("V2RoomLinkLbs", "consumeLbsCallback skip old generation, " + loginInfo
                    + ", stage=" + action
                    + ", generation=" + resolvedGeneration
                    + ", currentGeneration=" + generation);
            return false;
        }
        if (callbackConsumed) {
            Logger2.d("V2RoomLinkLbs", "consumeLbsCallback skip, " + loginInfo
                    + ", stage=" + action
                    + ", generation=" + resolvedGeneration
                    + ", boundedWaitTimedOut=" + boundedWaitTimedOut);
            return false;
        }
        callbackConsumed = true;
        boundedWaiting = false;
        cancelTimeoutIfCurrent(resolvedGeneration);
        return true;
    }

    /**
     * Leaves a timer armed for a newer generation in place.
     */
    private void cancelTimeoutIfCurrent(int generation) {
        if (timeoutGeneration == generation) {
            cancelTimeout();
        }
    }

    /**
     * Runs on the SDK handler after the wait timeout; the generation and consumed check under the
     * lock decides between this task and a concurrent LBS result, and whichever takes the lock
     * first answers.
     */
    private void onLbsBoundedWaitTimeout(RoomLinkManager.RoomTokenCallback callback, int callbackGeneration) {
        synchronized (this) {
            if (callbackGeneration != generation || callbackConsumed) {
                Logger2.d("V2RoomLinkLbs", "onLbsBoundedWaitTimeout skip, " + loginInfo
                        + ", generation=" + callbackGeneration
                        + ", currentGeneration=" + generation
                        + ", consumed=" + callbackConsumed);
                return;
            }
            cancelTimeoutIfCurrent(callbackGeneration);
            boundedWaitTimedOut = true;
            callbackConsumed = true;
            boundedWaiting = false;
        }
        if (shutdown) {
            Logger2.e("V2RoomLinkLbs", "onLbsBoundedWaitTimeout when shutdown");
            return;
        }
        callback.onGetRoomToken(V2NIMErrorCode.V2NIM_ERROR_CODE_TIMEOUT.getCode());
    }

    /**
     * A null state counts as latest; a callback state never does, since its generation belongs to
     * the other counter.
     */
    private boolean isLatestRequest(RequestState rs) {
        return rs == null || (RequestState.isNoCallback(rs)
                && RequestState.getGeneration(rs) == requestSeq);
    }

    /**
     * Sources in order: a callback RequestState, then the GenerationCallback wrapper, then the
     * current generation, so an unwrapped callback without state always looks current.
     */
    private int resolveGeneration(RoomLinkManager.RoomTokenCallback callback, RequestState rs) {
        if (rs != null && !RequestState.isNoCallback(rs)) {
            return RequestState.getGeneration(rs);
        }
        if (callback instanceof GenerationCallback) {
            return GenerationCallback.getGeneration((GenerationCallback) callback);
        }
        return generation;
    }

    /**
     * 预取合并使用的 key：仅允许一条相同 key 的预取请求在飞行中。
     */
    private String buildPrefetchKey() {
        // An empty key turns off collapsing in tryAcquirePrefetchKey.
        String lbsKey = ChatroomUtils.getLbsKey(loginInfo);
        if (android.text.TextUtils.isEmpty(lbsKey) || android.text.TextUtils.isEmpty(loginInfo.getRoomId())) {
            return "";
        }
        return lbsKey + ":" + loginInfo.getRoomId();
    }

    /**
     * Releases the shared key only if this instance claimed it; the key is rebuilt from the final
     * loginInfo, so it matches the one claimed.
     */
    private void clearPrefetchKey() {
        if (!prefetchRequested) {
            return;
        }
        prefetchRequested = false;
        String key = buildPrefetchKey();
        if (!android.text.TextUtils.isEmpty(key)) {
            synchronized (prefetchKeys) {
                prefetchKeys.remove(key);
            }
        }
    }

    /**
     * 主动预取下一批链接地址（无回调）。若已有正在飞行的预取则跳过。
     *
     * @param reason 预取原因日志
     */
    private void prefetchLinks(String reason) {
        // Two gates: the instance flag stops a second prefetch here, and the shared key stops one
        // for the same LBS key and room from another instance.
        if (prefetching) {
            return;
        }
        String prefetchKey = buildPrefetchKey();
        if (!tryAcquirePrefetchKey(prefetchKey)) {
            Logger2.d("V2RoomLinkLbs", "prefetch collapsed, key=" + prefetchKey + ", " + loginInfo);
            return;
        }
        prefetching = true;
        prefetchRequested = true;
        Logger2.d("V2RoomLinkLbs", reason);
        // Runs the callback-less branch of requestRoomToken, possibly while the caller still holds
        // this object's lock; Java monitors are reentrant, so the nested synchronized block
        // proceeds.
        requestRoomToken(null, loginInfo);
    }

    /**
     * 将 LBS 解析后的链接写入缓存。
     *
     * @param lbsResponse 已解析的房间级 LBS 响应
     * @param fetchTimestamp 获取时间
     * @param networkType 获取链接时的 NetworkType 值
     */
    private void persistLbsResult(LbsResponse lbsResponse, long fetchTimestamp, int networkType) {
        // Writes the link version, the room-level entry and the key-level entry under the same LBS
        // key.
        String lbsKey = ChatroomUtils.getLbsKey(loginInfo);
        LbsCacheStore.putLinkVersion(lbsKey, lbsResponse.getVersion());
        LbsCacheStore.putRoomLinks(lbsKey, loginInfo.getRoomId(), lbsResponse, fetchTimestamp, networkType);
        LbsCacheStore.putLinks(lbsKey, lbsResponse, fetchTimestamp, networkType);
    }

    private void reportLinks(List<com.netease.nimlib.push.net.lbs.LinkAddress> links) {
        com.netease.nimlib.report.ReportManager.getInstance().recordLinks(loginInfo.getRoomId(), links);
    }

    /**
     * 绑定请求 generation 的回调包装。
     */
    public static final class GenerationCallback implements RoomLinkManager.RoomTokenCallback {
        /**
         * Generation of the callback request this wrapper was made for; results are forwarded to
         * the wrapped callback unchanged.
         */
        private final int generation;
        private final RoomLinkManager.RoomTokenCallback callback;

        public static int getGeneration(GenerationCallback generationCallback) {
            return generationCallback.generation;
        }

        @Override
        public void onGetRoomToken(int resCode) {
            callback.onGetRoomToken(resCode);
        }

        private GenerationCallback(int generation, RoomLinkManager.RoomTokenCallback callback) {
            this.generation = generation;
            this.callback = callback;
        }
    }

    /**
     * Pair returned by applyLbsResult; its generation field carries the network type passed in,
     * used only for logging.
     */
    public static final class FetchStamp {
        private final int generation;
        private final long fetchTimestamp;

        public static int getGeneration(FetchStamp stamp) {
            return stamp.generation;
        }

        public static long getFetchTimestamp(FetchStamp stamp) {
            return stamp.fetchTimestamp;
        }

        private FetchStamp(int generation, long fetchTimestamp) {
            this.generation = generation;
            this.fetchTimestamp = fetchTimestamp;
        }
    }

    /**
     * Immutable per-request token: generation holds the callback generation when noCallback is
     * false and the requestSeq value when true; boundedWait says whether a prefetch may overwrite
     * cachedLinks, and fallbackIndex which LBS URL it is on.
     */
    public static final class RequestState {
        private final int generation;
        private final boolean noCallback;
        private final boolean boundedWait;
        private final int fallbackIndex;

        public static int getGeneration(RequestState rs) {
            return rs.generation;
        }

        public static int getFallbackIndex(RequestState rs) {
            return rs.fallbackIndex;
        }

        public static boolean isNoCallback(RequestState rs) {
            return rs.noCallback;
        }

        public static boolean isBoundedWait(RequestState rs) {
            return rs.boundedWait;
        }

        private RequestState(int generation, boolean noCallback, boolean boundedWait, int fallbackIndex) {
            this.generation = generation;
            this.noCallback = noCallback;
            this.boundedWait = boundedWait;
            this.fallbackIndex = fallbackIndex;
        }

        /**
         * Returns a new state, so a retry moves a prefetch to the next URL without touching the
         * shared fallbackIndex.
         */
        public static RequestState withFallbackIndex(RequestState rs, int fallbackIndex) {
            return new RequestState(rs.generation, rs.noCallback, rs.boundedWait, fallbackIndex);
        }
    }

    /**
     * Result of buildSnapshot: the stored entry, the links already selected from it, and whether
     * it came from the app-key fallback.
     */
    public static final class LbsSnapshot {
        private final QuicConnector.Result snapshot;
        private final List<com.netease.nimlib.push.net.lbs.LinkAddress> selectedLinks;
        private final boolean fromAppKey;

        public static QuicConnector.Result getSnapshot(LbsSnapshot s) {
            return s.snapshot;
        }

        public static boolean isFromAppKey(LbsSnapshot s) {
            return s.fromAppKey;
        }

        public static List<com.netease.nimlib.push.net.lbs.LinkAddress> getSelectedLinks(LbsSnapshot s) {
            return s.selectedLinks;
        }

        private LbsSnapshot(QuicConnector.Result snapshot,
                            List<com.netease.nimlib.push.net.lbs.LinkAddress> selectedLinks,
                            boolean fromAppKey) {
            this.snapshot = snapshot;
            this.selectedLinks = selectedLinks;
            this.fromAppKey = fromAppKey;
        }
    }

}
