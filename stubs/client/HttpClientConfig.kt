// Stands in for OkHttp's OkHttpClient.Builder under its renamed name (client.HttpClientConfig): the
// timeouts and ping interval, in milliseconds, that HttpClient builds the OkHttp client with.
package client

class HttpClientConfig {
    var connectTimeout: Int = 10_000
    var readTimeout: Int = 10_000
    var writeTimeout: Int = 10_000
    var pingInterval: Int = 0
}
