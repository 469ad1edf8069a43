package com.netease.nimlib.v2.storage.model.result;

import java.util.Map;

/**
 * A text result of a storage request (such as a URL), with its extra values.
 */
public class V2StringResult {

    private final String value;
    private final Map<String, Object> extras;

    public V2StringResult(String value, Map<String, Object> extras) {
        this.value = value;
        this.extras = extras;
    }

    public String getValue() {
        return value;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }
}
