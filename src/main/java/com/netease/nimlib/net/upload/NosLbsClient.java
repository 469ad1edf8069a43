/*
 * Fetches the upload address data for an upload context from an LBS URL and parses the body as a
 * JSON object. fetch builds the query URL, then first tries the high-available tool, waiting on a
 * latch until its completion callback stores either a JSON object or an exception. Only when that
 * channel cannot be used at all does fetch fall back to a plain HttpURLConnection GET: no tool,
 * posting throws, or the post is rejected. A failure or timeout after a successful post is thrown
 * to the caller instead of falling back.
 */
package com.netease.nimlib.net.upload;

import android.text.TextUtils;

import com.netease.nim.highavailable.HighAvailableTool;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.StringUtils;
import com.netease.nimlib.highavailable.HighAvailableDnsHelper;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.net.http.util.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class NosLbsClient implements LbsFetcher {

    /**
     * Keeps a long timeout within int range for the request APIs; 5000000000 becomes
     * Integer.MAX_VALUE. Only positive values reach this method.
     */
    private static int toIntClamped(long value) {
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) value;
    }
    private static final String TAG = "IMNosLbsClient";
    private static final int GET_METHOD = 0;
    private static final int DEFAULT_TIMEOUT_MILLIS = 15000;

    @Override
    public JSONObject fetch(UploadContext context, String baseUrl, long requestTimeoutMillis) throws Exception {
        String url = buildRequestUrl(baseUrl, context);
        // Zero or negative means the 15000 ms default. The same value serves as connect timeout,
        // read timeout and the high-available wait.
        int timeoutMillis = requestTimeoutMillis > 0L ? toIntClamped(requestTimeoutMillis) : DEFAULT_TIMEOUT_MILLIS;
        // The high available channel is tried first; a plain HTTP request is the fallback.
        JSONObject highAvailableResult = fetchViaHighAvailable(url, context, timeoutMillis);
        // Null means the high-available path was unavailable. Exceptions from that path are not
        // caught here, so they skip the HTTP fallback.
        if (highAvailableResult != null) {
            return highAvailableResult;
        }
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = HttpUtils.openConnection(url, "GET");
            Logger2.d("IMNosLbsClient", "fetch IM NOS LBS, timeoutMillis=" + timeoutMillis + ", context=" + context + ", url=" + url);
            HttpUtils.configure(connection, timeoutMillis, timeoutMillis, null);
            int statusCode = connection.getResponseCode();
            inputStream = connection.getInputStream();
            // Only status 200 with a stream is read; anything else becomes an IOException carrying
            // the status.
            if (statusCode != HttpURLConnection.HTTP_OK || inputStream == null) {
                Logger2.e(TAG, "fetch IM NOS LBS failed, status=" + statusCode + ", hasBody=" + (inputStream != null) + ", context=" + context);
                throw new IOException("IM NOS LBS failed, status=" + statusCode);
            }
            String response = HttpUtils.readStream(inputStream);
            Logger2.d(TAG, "fetch IM NOS LBS success, status=" + statusCode + ", bodyLength=" + response.length() + ", context=" + context);
            return new JSONObject(response);
        } finally {
            HttpUtils.closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns null only when the request never started, so the caller can fall back; otherwise it
     * returns parsed JSON or throws.
     */
    private JSONObject fetchViaHighAvailable(String url, UploadContext context, int timeoutMillis) throws Exception {
        HighAvailableTool tool = HighAvailableDnsHelper.getToolSync();
        if (tool == null) {
            Logger2.e(TAG, "fetch IM NOS LBS skip high available, tool is null, context=" + context);
            return null;
        }
        // The latch is counted down in the completion callback's finally block, so the waiting
        // thread wakes on failure as well as on success.
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<JSONObject> result = new AtomicReference<>();
        final AtomicReference<Exception> error = new AtomicReference<>();
        HighAvailableTool.HavHttpRequest request = new HighAvailableTool.HavHttpRequest();
        request.setUrl(url);
        request.setMethod(GET_METHOD);
        request.setTimeout(timeoutMillis);
        request.setUseHttpDnsIfFail(true);
        request.setRequestScene(3);
        // Lets the tool accept a response only when it is HTTP 200 with a body that parses as a
        // JSON object.
        request.setCheckCallback((param, checkEntry) -> isCheckPassed(param, checkEntry));
        request.setCompleteCallback(param -> handleHighAvailableResult(result, error, latch, param));
        boolean posted;
        try {
            posted = tool.postHttpRequest(request);
        } catch (Throwable throwable) {
            Logger2.e(TAG, "fetch IM NOS LBS high available post failed, context=" + context, throwable);
            return null;
        }
        if (!posted) {
            Logger2.e(TAG, "fetch IM NOS LBS high available rejected, context=" + context + ", url=" + url);
            return null;
        }
        // Waits no longer than the request's own timeout; false means the callback has not run
        // yet.
        if (latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
            // A stored error wins over a result and is rethrown as is.
            if (error.get() != null) {
                throw error.get();
            }
            JSONObject response = result.get();
            if (response == null) {
                throw new IOException("IM NOS LBS high available empty response");
            }
            Logger2.d(TAG, "fetch IM NOS LBS high available success, bodyLength=" + response.toString().length() + ", context=" + context);
            return response;
        }
        // On timeout the pending request is cancelled by id. A failure to cancel is only logged,
        // and the timeout IOException is still thrown.
        try {
            tool.cancelHttpRequest(request.getId());
        } catch (Throwable throwable) {
            Logger2.e(TAG, "cancel IM NOS LBS high available request failed, context=" + context, throwable);
        }
        throw new IOException("IM NOS LBS high available timeout");
    }

    private static boolean isCheckPassed(HighAvailableTool.HttpRequestCheckParam param, boolean checkEntry) {
        return param != null
                && param.getCode() == HttpURLConnection.HTTP_OK
                && StringUtils.parseJsonObject(param.getBody()) != null;
    }

    private static void handleHighAvailableResult(
            AtomicReference<JSONObject> result,
            AtomicReference<Exception> error,
            CountDownLatch latch,
            HighAvailableTool.HttpRequestCompleteParam param) {
        // One of result or error is set before countDown, so the thread returning from await sees
        // the value written here.
        try {
            if (param == null || param.getCode() == null) {
                throw new IOException("IM NOS LBS high available response is null");
            }
            int code = param.getCode().getErrorCode();
            String body = param.getBody();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("IM NOS LBS high available failed, code=" + code);
            }
            JSONObject jsonObject = StringUtils.parseJsonObject(body);
            if (jsonObject == null) {
                throw new IOException("IM NOS LBS high available invalid json");
            }
            result.set(jsonObject);
        } catch (Exception throwable) {
            error.set(throwable);
        } finally {
            latch.countDown();
        }
    }

    /**
     * A base without '?' gets '?'. A base ending in '?' or '&' gets nothing, and any other base
     * that already has a query gets '&'.
     */
    public static String buildRequestUrl(String baseUrl, UploadContext context) throws IOException {
        StringBuilder builder = new StringBuilder(baseUrl);
        if (baseUrl.contains("?")) {
            if (!baseUrl.endsWith("?") && !baseUrl.endsWith("&")) {
                builder.append('&');
            }
        } else {
            builder.append('?');
        }
        // Every value passed to appendParam is non-null: the cache key fills an empty app key and
        // bucket, and resolveAccount returns "" instead of null. URLEncoder.encode needs a
        // non-null string.
        UploadCacheKey cacheKey = context.getCacheKey();
        appendParam(builder, "k", cacheKey.getAppKey());
        appendParam(builder, "id", resolveAccount(context));
        appendParam(builder, "tp", String.valueOf(1));
        appendParam(builder, "sv", String.valueOf(101105));
        appendParam(builder, "bucket", cacheKey.getBucket());
        // Each parameter ends with '&', so the last one always leaves a trailing '&' that is
        // removed here.
        if (builder.charAt(builder.length() - 1) == '&') {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Prefers the context's own account, then the SDK-wide account, and falls back to an empty
     * string so the id parameter is always present.
     */
    private static String resolveAccount(UploadContext context) {
        if (!TextUtils.isEmpty(context.getAccount())) {
            return context.getAccount();
        }
        String account = SdkConfig.getAccount();
        return TextUtils.isEmpty(account) ? "" : account;
    }

    /**
     * Keys and values are URL-encoded as UTF-8, so a space becomes '+'.
     */
    private static void appendParam(StringBuilder builder, String key, String value) throws IOException {
        builder.append(URLEncoder.encode(key, "UTF-8"));
        builder.append('=');
        builder.append(URLEncoder.encode(value, "UTF-8"));
        builder.append('&');
    }
}
