package com.netease.nimlib.argcheck;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON reads and writes that don't throw.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    public static void put(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException ignored) {
            // a non-finite number: left out
        }
    }

    /**
     * The string under the key; null when it is missing or JSON null.
     */
    public static String getString(JSONObject jsonObject, String key) {
        return jsonObject.isNull(key) ? null : jsonObject.optString(key, null);
    }

    /**
     * A JSON array as strings; null for empty input, JSONException for text that is no array.
     */
    public static List<String> parseStringList(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONArray array = new JSONArray(json);
        List<String> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * A JSON array; null for empty text or text that is no array.
     */
    public static org.json.JSONArray parseArray(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new org.json.JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
