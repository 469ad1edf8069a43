/*
 * JSON helpers for the SDK's wire fields.
 */
package com.netease.nimlib.argcheck;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class JsonHelper {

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
}
