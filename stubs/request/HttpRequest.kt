// Stands in for OkHttp's Request under its renamed name (request.HttpRequest).
package request

typealias HttpRequest = okhttp3.Request
