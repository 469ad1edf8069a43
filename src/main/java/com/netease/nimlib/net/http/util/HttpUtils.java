/*
 * Small static helpers around HttpURLConnection: open a connection with a method, set its
 * timeouts, caching and headers, read a response body as UTF-8 text, and close a stream while
 * ignoring its IOException.
 */
package com.netease.nimlib.net.http.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP through HttpURLConnection.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    public static HttpURLConnection openConnection(String url, String method) throws IOException {
        // openConnection only builds the connection object; nothing goes over the network until a
        // caller connects or reads.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        return connection;
    }

    /**
     * Timeouts in milliseconds; headers may be null.
     */
    public static void configure(HttpURLConnection connection, int connectTimeout, int readTimeout, Map<String, String> headers) {
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setUseCaches(false);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * Reads to end of stream but does not close it; the caller closes it, for example with
     * closeQuietly. Decoding waits for all bytes so split multi-byte characters survive.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = inputStream.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // closing
        }
    }
}
