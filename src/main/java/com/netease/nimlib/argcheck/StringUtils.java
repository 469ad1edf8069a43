/*
 * String checks shared by the SDK's classes.
 */
package com.netease.nimlib.argcheck;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    /**
     * Keeps letters, digits, '-' and '.'; every other character becomes '_'. Null gives "".
     */
    public static String sanitize(String value) {
        return value == null ? "" : value.replaceAll("[^A-Za-z0-9.\\-]", "_");
    }

    /**
     * A new random id: 32 hex digits.
     */
    public static String generateId() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The number the text holds; the default when it is empty or holds none.
     */
    public static long parseLong(String text, long defaultValue) {
        if (isEmpty(text)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long longOrDefault(String text, long defaultValue) {
        return parseLong(text, defaultValue);
    }

    /**
     * The JSON object the text holds; null when it holds none.
     */
    public static org.json.JSONObject parseJsonObject(String text) {
        if (isEmpty(text)) {
            return null;
        }
        try {
            return new org.json.JSONObject(text);
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /**
     * True when the text is a JSON object or array.
     */
    public static boolean isJson(String text) {
        try {
            Object value = new org.json.JSONTokener(text).nextValue();
            return value instanceof org.json.JSONObject || value instanceof org.json.JSONArray;
        } catch (org.json.JSONException e) {
            return false;
        }
    }

    public static boolean isNotEmpty(CharSequence value) {
        return !isEmpty(value);
    }

    /**
     * What follows the last '.' of the file name in path; "" when it has none.
     */
    public static String getFileExtension(String path) {
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
