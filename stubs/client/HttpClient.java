// Stands in for OkHttp's OkHttpClient under its renamed name (client.HttpClient): the real OkHttp
// client, built from the config's millisecond settings.
package client;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClient extends OkHttpClient {
    public HttpClient(HttpClientConfig config) {
        super(new OkHttpClient.Builder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS)
                .pingInterval(config.getPingInterval(), TimeUnit.MILLISECONDS));
    }
}
