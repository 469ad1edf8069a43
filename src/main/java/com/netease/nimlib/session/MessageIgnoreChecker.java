/*
 * Reads a message's extension JSON, and the download URLs of its attachment: the thumbnail's URL
 * (the file's URL asking for a thumbnail of the configured size) and whether a URL needs a
 * download token first (it says so with the query parameter needToken=1).
 */
package com.netease.nimlib.session;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class MessageIgnoreChecker {

    private MessageIgnoreChecker() {
    }

    /**
     * Null for empty text or text that is no JSON object.
     */
    public static Map<String, Object> jsonToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    public static String resolveUrl(FileAttachment attachment, String url) {
        int size = SdkConfig.getOptions().thumbnailSize;
        String query = "thumbnail=" + (size > 0 ? size + "x" + size : "auto");
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    public static boolean isIgnored(String url) {
        try {
            return "1".equals(Uri.parse(url).getQueryParameter("needToken"));
        } catch (RuntimeException e) {
            return false;
        }
    }
}
