// Stands in for the native high-availability library's HTTP tool: each posted request runs with
// HttpURLConnection on a worker thread; the body is offered to the check callback, then the
// complete callback gets the HTTP code (or a failure code) and the body, and the tracker gets a
// report of the request.
package com.netease.nim.highavailable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class HighAvailableTool {

    /** The complete code when the request could not be made or its body failed the check. */
    public static final int CODE_FAILED = 415;

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final HighAvailableTracker tracker;
    private final Map<Long, Thread> running = new ConcurrentHashMap<>();

    HighAvailableTool(HighAvailableTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * A request without a URL is refused with false, and no worker, report or callback follows for
     * it.
     */
    public boolean postHttpRequest(HavHttpRequest request) {
        if (request == null || request.url == null) {
            return false;
        }
        Thread worker = new Thread(() -> run(request), "hav-http-" + request.id);
        worker.setDaemon(true);
        running.put(request.id, worker);
        worker.start();
        return true;
    }

    /**
     * Cancelling here only interrupts the worker and drops its entry; the blocking
     * HttpURLConnection calls need not notice the interrupt, but once the entry is gone the worker
     * sends neither the tracker report nor the complete callback.
     */
    public void cancelHttpRequest(long id) {
        Thread worker = running.remove(id);
        if (worker != null) {
            worker.interrupt();
        }
    }

    private void run(HavHttpRequest request) {
        int code;
        String body = null;
        long start = System.currentTimeMillis();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(request.timeout);
            connection.setReadTimeout(request.timeout);
            connection.setRequestMethod(request.method == 1 ? "POST" : "GET");
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.method == 1 && request.body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    int n;
                    while ((n = stream.read(chunk)) != -1) {
                        buffer.write(chunk, 0, n);
                    }
                    body = buffer.toString("UTF-8");
                }
            }
            connection.disconnect();
            HttpRequestCheckCallback check = request.checkCallback;
            // The check is always told isOk true in this stub, whatever the status code; if it
            // rejects the body, the complete callback gets CODE_FAILED with the body still
            // attached.
            if (check != null && !check.onHttpRequestCheck(new HttpRequestCheckParam(code, body), true)) {
                code = CODE_FAILED;
            }
        } catch (Exception e) {
            code = CODE_FAILED;
        }
        if (running.remove(request.id) == null) {
            return; // cancelled
        }
        try {
            JSONObject report = new JSONObject();
            report.put("url", request.url);
            report.put("scene", request.requestScene);
            report.put("code", code);
            report.put("duration", System.currentTimeMillis() - start);
            tracker.report(report.toString());
        } catch (Exception ignored) {
            // a report is best effort
        }
        HttpRequestCompleteCallback complete = request.completeCallback;
        if (complete != null) {
            complete.onHttpRequestComplete(new HttpRequestCompleteParam(new ResultCode(code), body));
        }
    }

    public static class HavHttpRequest {
        private final long id = NEXT_ID.getAndIncrement();
        private String url;
        private int method;
        private int timeout = 15000;
        /**
         * This stub stores the HTTP DNS fallback flag and the preflight error JSON but its request
         * path never reads them, so no DNS fallback is tried and no preflight error is sent.
         */
        private boolean useHttpDnsIfFail;
        private int requestScene;
        private String body;
        private Map<String, String> headers;
        private String preflightErrorJson;
        private HttpRequestCheckCallback checkCallback;
        private HttpRequestCompleteCallback completeCallback;

        public long getId() {
            return id;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /** 0 GET, 1 POST. */
        public void setMethod(int method) {
            this.method = method;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public void setUseHttpDnsIfFail(boolean useHttpDnsIfFail) {
            this.useHttpDnsIfFail = useHttpDnsIfFail;
        }

        public void setRequestScene(int requestScene) {
            this.requestScene = requestScene;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }

        public void setPreflightErrorJson(String preflightErrorJson) {
            this.preflightErrorJson = preflightErrorJson;
        }

        public void setCheckCallback(HttpRequestCheckCallback checkCallback) {
            this.checkCallback = checkCallback;
        }

        public void setCompleteCallback(HttpRequestCompleteCallback completeCallback) {
            this.completeCallback = completeCallback;
        }
    }

    public interface HttpRequestCheckCallback {
        boolean onHttpRequestCheck(HttpRequestCheckParam param, boolean isOk);
    }

    public interface HttpRequestCompleteCallback {
        void onHttpRequestComplete(HttpRequestCompleteParam param);
    }

    public static final class HttpRequestCheckParam {
        private final int code;
        private final String body;

        HttpRequestCheckParam(int code, String body) {
            this.code = code;
            this.body = body;
        }

        public int getCode() {
            return code;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return "HttpRequestCheckParam{code=" + code + "}";
        }
    }

    public static final class HttpRequestCompleteParam {
        private final ResultCode code;
        private final String body;

        HttpRequestCompleteParam(ResultCode code, String body) {
            this.code = code;
            this.body = body;
        }

        public ResultCode getCode() {
            return code;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return "HttpRequestCompleteParam{code=" + code.getErrorCode() + "}";
        }
    }

    /** The outcome code of a request: the HTTP status, or CODE_FAILED. */
    public static final class ResultCode {
        private final int errorCode;

        ResultCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
