/*
 * Keeps an ordered list of candidate connection addresses for one link protocol, built from a JSON
 * LBS response, and hands them out one at a time through an index that moves forward on each
 * failed connect. A response can come from the persisted copy at construction, from the LBS
 * callback (which also persists it and marks the cache live-loaded), or from a snapshot that is
 * taken only until a live response has arrived. Each apply resets the index and the exhausted
 * flag, and getCurrentLink sets that flag once the index passes the end of the list. Subclasses
 * choose the protocol, how a raw string becomes an address, and which addresses are kept.
 */
package com.netease.nimlib.push.lbscache;

import android.text.TextUtils;
import android.util.Pair;

import com.netease.nim.highavailable.NativeHighAvailableGetLbsResponseCallback;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.abtest.ABTestConfigHelper;
import com.netease.nimlib.argcheck.Clock;
import com.netease.nimlib.argcheck.CollectionUtils;
import com.netease.nimlib.biz.GlobalPreferences;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.network.NetworkStatus;
import com.netease.nimlib.push.PushManager;
import com.netease.nimlib.push.net.lbs.LbsManager;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.net.lbs.LinkAddress.LinkProtocol;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Link缓存管理，负责缓存住所有的link，并管理相关的link的获取和回调
 */
public abstract class LbsLinkCache {

    /**
     * Set during field initialization by calling the abstract getLinkType, before any subclass
     * constructor body runs, so an override must not depend on subclass fields; every subclass
     * here returns a constant.
     */
    private final String tag = "LinkNextCache_" + getLinkType();

    public LbsLinkCache() {
        this(true);
    }

    /**
     * The persisted response is applied first, without marking the cache live and without writing
     * it back. After that, if asked, a callback is registered with LbsManager to feed fresh
     * responses into updateLbsResponse.
     */
    public LbsLinkCache(boolean shouldUseLbsCallback) {
        String cachedLbsResponse = GlobalPreferences.getSharedPreferences().getString(getCachedLbsResponseKey(), "");
        Logger2.d(tag, "load persisted lbs response from GlobalPreferences: " + !TextUtils.isEmpty(cachedLbsResponse));
        if (!TextUtils.isEmpty(cachedLbsResponse)) {
            applyLbsResponse(cachedLbsResponse, false, false);
        }

        if (!shouldUseLbsCallback) {
            return;
        }
        LbsManager.getInstance().setLbsResponseCallback(new NativeHighAvailableGetLbsResponseCallback() {
            @Override
            public void onGetLbsResponse(int resultCode, String lbsResponse) {
                Logger2.d(tag, "onGetLbsResponse: " + resultCode + " " + lbsResponse);
                // Only result codes 200 and 0 count as success; any other code leaves the cache
                // unchanged.
                if (resultCode == 200 || resultCode == 0) {
                    updateLbsResponse(lbsResponse);
                }
            }
        });
    }

    public abstract LinkProtocol getLinkType();

    /**
     * The default accepts every address; subclasses narrow it.
     */
    public boolean isValidLink(LinkAddress link) {
        return true;
    }

    public LinkAddress createLink(String host) {
        return new LinkAddress(host);
    }

    private synchronized boolean checkLink(LinkAddress link, Pair<String, Integer> key, boolean force) {
        return true;
    }

    private static Pair<String, Integer> makeKey(String host, int port) {
        return new Pair<>(host, port);
    }

    /**
     * 动态缓存的所有的link
     */
    protected final List<LinkAddress> links = new ArrayList<>();
    // links是否从lbs返回加载过
    protected boolean liveLoaded = false;
    // 动态缓存link的索引
    private int linkIndex = 0;

    /**
     * Set by getCurrentLink when the index runs past the list and cleared by every successful
     * apply. While it is set, snapshots are refused, and the next apply resets the push TCP fail
     * count.
     */
    private boolean exhausted = false;

    /**
     * Host/port key and time of the latest distinct successful connect; (null, 0) means none since
     * the last apply.
     */
    private Pair<Pair<String, Integer>, Long> lastSucceed = new Pair<>(null, 0L);

    private final Set<Pair<String, Integer>> reportedConnects = new HashSet<>();

    private final Set<Pair<String, Integer>> seenLinks = new HashSet<>();

    /**
     * 保存LBS返回用做去重
     */
    private String lastResponse;

    /**
     * Combines protocol and app key, so each protocol of each app keeps its own persisted
     * response.
     */
    private String getCachedLbsResponseKey() {
        return getLinkType() + "_CachedLbsResponse_" + SdkConfig.getAppKey();
    }

    public synchronized void updateLbsResponse(String lbsResponse) {
        applyLbsResponse(lbsResponse, true, true);
    }

    /**
     * Reads the array under common.<protocol key>, turns each entry into an address through
     * createLink and keeps it only if isValidLink passes. If "common" or the array is missing, the
     * list becomes empty and still replaces the old one. A parse error is caught before any field
     * changes, so the old list, index and stored copy stay. Example: entries ["a","b"] where b is
     * invalid give links [a] and index 0.
     */
    private void applyLbsResponse(String lbsResponse, boolean fromLive, boolean shouldPersist) {
        Logger2.d(tag, "updateLbsResponse before update, liveResponse=" + fromLive + ", persistResponse=" + shouldPersist + ":" + CollectionUtils.format(links));
        try {
            List<LinkAddress> linkAddressList = new ArrayList<>();
            JSONObject json = new JSONObject(lbsResponse);
            JSONObject common = json.optJSONObject("common");
            if (common != null) {
                JSONArray linkNexts = common.optJSONArray(getLinkType().getLbsLinkKey());
                // array中由'@'连接的域名
                if (linkNexts != null) {
                    for (int i = 0; i < linkNexts.length(); i++) {
                        LinkAddress linkAddress = createLink(linkNexts.getString(i));
                        if (isValidLink(linkAddress)) {
                            linkAddressList.add(linkAddress);
                        } else {
                            Logger2.e(tag, "skip invalid link next address: " + linkNexts.optString(i));
                        }
                    }
                }
            }
            if (shouldPersist) {
                GlobalPreferences.getSharedPreferences().edit().putString(getCachedLbsResponseKey(), lbsResponse).commit();
            }
            if (fromLive) {
                liveLoaded = true;
            }
            // The fail count is reset only when the previous list had been used up, and this check
            // runs before the flag is cleared.
            if (this.exhausted) {
                PushManager.getInstance().resetTcpLinkFailCount();
                Logger2.d(tag, "onGetLbsResponse to resetTcpLinkFailCount: " + this.exhausted);
            }
            this.exhausted = false;
            this.linkIndex = 0;
            this.links.clear();
            this.links.addAll(linkAddressList);
            this.lastResponse = lbsResponse;
            this.lastSucceed = new Pair<>(null, 0L);
        } catch (Throwable e) {
            Logger2.e(tag, "updateLbsResponse:" + lbsResponse, e);
        }
        Logger2.d(tag, "updateLbsResponse after update:" + CollectionUtils.format(links));
    }

    /**
     * A snapshot is applied only while no live response has loaded, the list is not used up, and
     * the text is non-empty and differs from the last one applied. allFailed also covers an index
     * already past the end before getCurrentLink has flagged it: with 3 links and linkIndex 3, the
     * snapshot is skipped even though exhausted is still false.
     */
    public synchronized void onLbsSnapshot(String lbsResponse) {
        boolean allFailed = exhausted || (!links.isEmpty() && linkIndex >= links.size());
        boolean sameAsLast = TextUtils.equals(lbsResponse, lastResponse);
        if (liveLoaded || allFailed || TextUtils.isEmpty(lbsResponse) || sameAsLast) {
            Logger2.d(tag, "skip lbs snapshot, liveLoaded=" + liveLoaded + ", exhausted=" + allFailed + ", unchanged=" + sameAsLast + ", empty=" + TextUtils.isEmpty(lbsResponse));
            return;
        }
        applyLbsResponse(lbsResponse, false, false);
    }

    /**
     * Returns the first address from linkIndex onward that passes checkLink. An empty list returns
     * null without setting exhausted, and an index past the end sets exhausted and returns null.
     * The cached object itself is returned, updated on each call with its type, a non-default flag
     * and the A/B-test connect timeout. Any exception is logged and gives null.
     */
    public synchronized LinkAddress getCurrentLink() {
        try {
            while (true) {
                if (CollectionUtils.isEmpty(links)) {
                    Logger2.e(tag, "getCurrentLink: " + null + " " + linkIndex);
                    return null;
                }
                if (linkIndex >= links.size()) {
                    Logger2.e(tag, "getCurrentLink cachedLinks null: " + linkIndex);
                    exhausted = true;
                    return null;
                }
                LinkAddress linkAddress = links.get(linkIndex % links.size());
                if (!checkLink(linkAddress, makeKey(linkAddress.host, linkAddress.port), false)) {
                    Logger2.e(tag, "getCurrentLink skip: " + linkAddress + " " + linkIndex);
                    linkIndex++;
                    continue;
                }
                linkAddress.setLinkType(getLinkType());
                linkAddress.setDefaultLink(false);
                linkAddress.setConnectTimeout(ABTestConfigHelper.getLinkNextAndroidConnectTimeout());
                Logger2.d(tag, "getCurrentLink: " + linkAddress + " " + linkIndex);
                return linkAddress;
            }
        } catch (Exception e) {
            Logger2.e(tag, "getCurrentLink", e);
            return null;
        }
    }

    public synchronized void onLinkConnectFailed(LinkAddress failedLink) {
        Logger2.d(tag, "onLinkNextConnectFailed:" + failedLink);
        // The index moves only when the failed link matches the address at the current index, so a
        // late report about an earlier address cannot skip a candidate.
        if (CollectionUtils.isEmpty(links) || !links.get(linkIndex % links.size()).isSameLink(failedLink)) {
            Logger2.e(tag, "failedLink mismatch: " + LinkAddress.toLogString(failedLink) + " " + CollectionUtils.format(links));
            return;
        }
        // While offline the index is kept, so the same address is tried again once the network
        // returns.
        if (NetworkStatus.isConnected(SdkConfig.getContext())) {
            linkIndex++;
            Logger2.d(tag, "onLinkNextConnectFailed: linkIndex " + linkIndex);
        }
    }

    public synchronized void onLinkConnectSucceed(String host, int port) {
        Logger2.d(tag, "onLinkNextConnectSucceed: " + host + " " + port);
        Pair<String, Integer> key = makeKey(host, port);
        long now = Clock.now();
        // A repeated success on the same host and port keeps the first timestamp; only a different
        // key replaces it.
        if (key.equals(lastSucceed.first)) {
            Logger2.d(tag, "onLinkNextConnectSucceed: " + key + " " + lastSucceed.second + " -> " + now);
        } else {
            lastSucceed = new Pair<>(key, now);
        }
    }

    public synchronized void recordConnectSucceed(String host, int port) {
        Logger2.d(tag, "reportConnectSucceed: " + host + " " + port);
        // A set, so reporting the same host and port twice stores it once.
        reportedConnects.add(makeKey(host, port));
    }
}
