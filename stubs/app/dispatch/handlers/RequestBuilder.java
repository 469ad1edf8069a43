// Stands in for OkHttp's Request.Builder under its renamed name (app.dispatch.handlers.RequestBuilder);
// the kind number of the merged class picks this role and is not kept.
package app.dispatch.handlers;

import okhttp3.Request;

public class RequestBuilder extends Request.Builder {
    public RequestBuilder(int kind) {
    }
}
