/*
 * Looks up the IM link addresses (LBS): asks the LBS URL of the settings over HTTP and hands the
 * answer to the link caches. The TCP link cache here picks the address to connect to; when LBS
 * has never answered it falls back to the answer persisted from an earlier run, then to the
 * default link of the settings. Each lookup is recorded (LbsRecordManager).
 */
package com.netease.nimlib.push.net.lbs;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.nim.highavailable.NativeHighAvailableGetLbsResponseCallback;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.abtest.ABTestConfigHelper;
import com.netease.nimlib.push.lbscache.LbsLinkCache;
import com.netease.nimlib.push.lbscache.QuicLinkCache;
import com.netease.nimlib.report.LbsRecordManager;
import com.netease.nimlib.report.model.LbsRecord;
import com.netease.nimlib.sdk.ServerAddresses;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LbsManager {

    private static LbsManager instance;

    private final List<NativeHighAvailableGetLbsResponseCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile String lbsResponse = "";
    // the LBS URL the answer came from: a new LBS setting makes the answer stale
    private volatile String answeredLbs;
    private LbsLinkCache tcpLinkCache;

    public static synchronized LbsManager getInstance() {
        if (instance == null) {
            instance = new LbsManager();
        }
        return instance;
    }

    public void setLbsResponseCallback(NativeHighAvailableGetLbsResponseCallback callback) {
        callbacks.add(callback);
    }

    /**
     * The last answer LBS gave in this run, "" before the first or when the LBS setting changed since.
     */
    public String getLbsResponse() {
        return TextUtils.equals(answeredLbs, SdkConfig.getOptions().getServerAddresses().lbs) ? lbsResponse : "";
    }

    /**
     * Asks LBS once (blocking) and hands the answer to the caches; false when it did not answer
     * with 200.
     */
    public boolean requestAddress() {
        ServerAddresses servers = SdkConfig.getOptions().getServerAddresses();
        if (TextUtils.isEmpty(servers.lbs)) {
            return false;
        }
        if (answeredLbs != null && !TextUtils.equals(answeredLbs, servers.lbs)) {
            // the caches' links came from another LBS setting: they start over empty for this one
            answeredLbs = null;
            for (NativeHighAvailableGetLbsResponseCallback callback : callbacks) {
                callback.onGetLbsResponse(200, "{}");
            }
        }
        int code = 0;
        String body = null;
        String error = null;
        String url = servers.lbs;
        long startTime = System.currentTimeMillis();
        long start = SystemClock.elapsedRealtime();
        HttpURLConnection conn = null;
        try {
            url = Uri.parse(servers.lbs).buildUpon().appendQueryParameter("k", SdkConfig.getAppKey()).build().toString();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            code = conn.getResponseCode();
            if (code == 200) {
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    body = new String(out.toByteArray(), StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            Logger2.warn("LbsManager", "lbs request failed: " + e);
            error = "exception=" + e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        Logger2.debug("LbsManager", "lbs answer " + code + " " + body);
        record(url, code, body, error, startTime, SystemClock.elapsedRealtime() - start);
        if (code == 200 && body != null) {
            lbsResponse = body;
            answeredLbs = servers.lbs;
        }
        getTcpLinkCache();
        if (ABTestConfigHelper.isQuicLinkEnabled()) {
            QuicLinkCache.persistKey();
        }
        for (NativeHighAvailableGetLbsResponseCallback callback : callbacks) {
            callback.onGetLbsResponse(code, body);
        }
        return code == 200;
    }

    /**
     * Told whether a posted LBS request was answered.
     */
    public interface Callback {
        void onResult(boolean success);
    }

    /**
     * A posted LBS request (reason: why it was asked, for the log): asks LBS once, puts whether it
     * answered in result[0], then tells the callback.
     */
    public static void requestAddress(String reason, Callback callback, Boolean[] result) {
        Logger2.debug("LbsManager", "request lbs, reason " + reason);
        boolean success = getInstance().requestAddress();
        result[0] = success;
        if (callback != null) {
            callback.onResult(success);
        }
    }

    /**
     * Records the lookup (one request, IM scene) under LbsRecordManager's event.
     */
    private static void record(String url, int code, String body, String error, long startTime, long duration) {
        boolean succeed = code == 200 && body != null;
        LbsRecord.Detail detail = new LbsRecord.Detail();
        detail.setUrl(url);
        detail.setCode(code);
        detail.setLocalIp("");
        detail.setResponse(body == null ? "" : body);
        detail.setStartTime(startTime);
        detail.setDuration(duration);
        detail.setFromHttpDns(false);
        detail.setResultType(succeed ? 0 : -1);
        detail.setDescription(succeed ? "success" : error == null ? "http " + code : error);
        LbsRecord record = new LbsRecord();
        record.setType(1);
        record.setScene(1);
        record.setRetryCount(0);
        record.setStartTime(startTime);
        record.setDuration(duration);
        record.setSucceed(succeed);
        record.addDetail(detail);
        LbsRecordManager.recordEvent(record);
    }

    public synchronized LbsLinkCache getTcpLinkCache() {
        if (tcpLinkCache == null) {
            tcpLinkCache = new LbsLinkCache() {
                @Override
                public LinkAddress.LinkProtocol getLinkType() {
                    return LinkAddress.LinkProtocol.TCP;
                }
            };
        }
        return tcpLinkCache;
    }

    /**
     * The cache the address came from: the QUIC cache for a QUIC address, else the TCP cache.
     */
    public LbsLinkCache getLinkCache(LinkAddress address) {
        return address.getLinkType() == LinkAddress.LinkProtocol.QUIC ? QuicLinkCache.persistKey() : getTcpLinkCache();
    }

    /**
     * The link address to connect to: the QUIC cache's current one while the A/B config turns
     * QUIC on, else the TCP cache's, else the default link of the settings; null when there is
     * none.
     */
    public LinkAddress getLinkAddress() {
        LinkAddress address = ABTestConfigHelper.isQuicLinkEnabled() ? QuicLinkCache.persistKey().getCurrentLink() : null;
        if (address != null) {
            return address;
        }
        address = getTcpLinkCache().getCurrentLink();
        if (address != null) {
            return address;
        }
        String defaultLink = SdkConfig.getOptions().getServerAddresses().defaultLink;
        if (TextUtils.isEmpty(defaultLink)) {
            return null;
        }
        address = new LinkAddress(defaultLink);
        address.setDefaultLink(true);
        return address;
    }

    public void onNetworkAvailable() {
        Logger2.debug("LbsManager", "network available");
    }

    public void onNetworkUnavailable() {
        Logger2.debug("LbsManager", "network unavailable");
    }
}
