/*
 * The SDK's small HTTP client: a GET or a POST on a worker thread, its answer (body, HTTP code,
 * the failure if any, and the local address it went out from) to a callback.
 */
package com.netease.nimlib.net.http.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NimHttpClient {

    private static final NimHttpClient instance = new NimHttpClient();

    /**
     * Both stay null until init; execute reads executor under the same lock init writes it with.
     */
    private ExecutorService executor;
    private Handler mainHandler;

    private NimHttpClient() {
    }

    public static NimHttpClient getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the pool and the main-thread handler; later calls change nothing.
     * The pool is cached, so each request gets an idle or a new daemon thread.
     */
    public synchronized void init(Context context) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "NimHttpClient");
                t.setDaemon(true);
                return t;
            });
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * callbackOnWorker: the callback runs on the request's worker thread, else on the main
     * thread. host, when set, is sent as the Host header.
     */
    public void get(String url, Map<String, String> headers, String body, boolean followRedirects, boolean callbackOnWorker,
                    String host, int timeoutMs, Callback callback) {
        execute("GET", url, headers, body, followRedirects, callbackOnWorker, host, timeoutMs, callback);
    }

    public void post(String url, Map<String, String> headers, String body, boolean followRedirects, boolean callbackOnWorker,
                     String host, int timeoutMs, Callback callback) {
        execute("POST", url, headers, body, followRedirects, callbackOnWorker, host, timeoutMs, callback);
    }

    private void execute(String method, String url, Map<String, String> headers, String body, boolean followRedirects,
                         boolean callbackOnWorker, String host, int timeoutMs, Callback callback) {
        ExecutorService e;
        synchronized (this) {
            if (executor == null) {
                // Thrown on the caller's thread before any work is queued, so the callback never
                // runs.
                throw new IllegalStateException("NimHttpClient not initialized");
            }
            e = executor;
        }
        e.execute(() -> {
            String response = null;
            // Defaults the callback sees when a step fails: code stays 0 if no response code was
            // read, and response stays null unless the body was read.
            int code = 0;
            Throwable failure = null;
            String localIp = "";
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                connection.setInstanceFollowRedirects(followRedirects);
                // Set before the custom headers, so a Host entry in headers replaces it.
                if (host != null && !host.isEmpty()) {
                    connection.setRequestProperty("Host", host);
                }
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if ("POST".equals(method)) {
                    // The fixed length is the UTF-8 byte count, not the character count: a body of
                    // "é" is one character but two bytes. A GET never writes its body.
                    byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(bytes.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(bytes);
                    }
                }
                code = connection.getResponseCode();
                // Status 400 and up carry their body on the error stream; a 404 with a body gives
                // code 404, that body and no failure. A missing error stream reads as empty text.
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                response = in == null ? "" : read(in);
            } catch (Throwable t) {
                failure = t;
            } finally {
                if (connection != null) {
                    // Runs on success and failure alike, after the body has been read.
                    connection.disconnect();
                }
            }
            final String r = response;
            final int c = code;
            final Throwable f = failure;
            final String ip = localIp;
            Runnable answer = () -> callback.onResponseWithIp(r, c, f, ip);
            // With callbackOnWorker the callback runs inline on this pool thread, so slow work in
            // it holds that thread.
            if (callbackOnWorker) {
                answer.run();
            } else {
                // Posted to the main looper's handler, so it runs on the main thread after this
                // worker moves on.
                mainHandler.post(answer);
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        // Closes the stream when done; bytes are gathered first and decoded once, so a UTF-8
        // character split across two reads still decodes right.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public interface Callback {
        void onResponse(String response, int code, Throwable exception);

        /**
         * localIp: the local address the request went out from, "" when unknown.
         */
        void onResponseWithIp(String response, int code, Throwable exception, String localIp);
    }
}
