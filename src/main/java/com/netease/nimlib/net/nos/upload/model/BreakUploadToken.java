package com.netease.nimlib.net.nos.upload.model;

import android.text.TextUtils;

import com.netease.nimlib.argcheck.JsonHelper;
import com.netease.nimlib.argcheck.StringUtils;

import org.json.JSONObject;

/**
 * What an interrupted upload needs to go on: the bucket, the object and the upload token it was
 * started with. Kept as JSON.
 */
public class BreakUploadToken {

    private final String bucket;
    private final String object;
    private final String token;

    public BreakUploadToken(String bucket, String object, String token) {
        this.bucket = bucket;
        this.object = object;
        this.token = token;
    }

    public String getBucket() {
        return bucket;
    }

    public String getObject() {
        return object;
    }

    public String getToken() {
        return token;
    }

    /**
     * Null for text that isn't such a JSON object or lacks a field.
     */
    public static BreakUploadToken parse(String json) {
        JSONObject jsonObject = StringUtils.parseJsonObject(json);
        if (jsonObject == null) {
            return null;
        }
        String bucket = JsonHelper.getString(jsonObject, "bucket");
        String object = JsonHelper.getString(jsonObject, "object");
        String token = JsonHelper.getString(jsonObject, "token");
        if (TextUtils.isEmpty(bucket) || TextUtils.isEmpty(object) || TextUtils.isEmpty(token)) {
            return null;
        }
        return new BreakUploadToken(bucket, object, token);
    }

    /**
     * Null for a null token.
     */
    public static String serialize(BreakUploadToken token) {
        if (token == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        JsonHelper.put(jsonObject, "bucket", token.bucket);
        JsonHelper.put(jsonObject, "object", token.object);
        JsonHelper.put(jsonObject, "token", token.token);
        return jsonObject.toString();
    }
}
