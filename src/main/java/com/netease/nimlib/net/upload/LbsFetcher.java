/*
 * Fetches LBS JSON for an upload context within a timeout.
 */
package com.netease.nimlib.net.upload;

import org.json.JSONObject;

public interface LbsFetcher {

    JSONObject fetch(UploadContext uploadContext, String baseUrl, long requestTimeoutMillis) throws Exception;
}
