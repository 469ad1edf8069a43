/*
 * Builds one address-lookup record for LbsRecordEvent. Setters fill the lookup's totals, addDetail
 * appends one Detail per request, and toMap writes everything into the caller's base map. The
 * details are nested as a JSON array turned into text, so the record stays one flat map of
 * numbers, flags and strings. getPriority ranks the record by its outcome alone. toJson gives a
 * single Detail's JSON on its own.
 */
package com.netease.nimlib.report.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One address lookup: its type and scene, how often it was retried, when it started, how long it
 * took, whether it found addresses, and one Detail per request made.
 */
public class LbsRecord extends LbsRecordEvent {

    private int type;
    private int scene;
    private int retryCount;
    private long startTime;
    private long duration;
    private boolean succeed;
    /**
     * Final and appended in call order, so the "details" array lists requests in the order
     * addDetail received them; nothing removes entries.
     */
    private final List<Detail> details = new ArrayList<>();

    public void setType(int type) {
        this.type = type;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public void addDetail(Detail detail) {
        details.add(detail);
    }

    @Override
    public Map<String, Object> toMap(Map<String, Object> base) {
        base.put("type", type);
        base.put("scene", scene);
        base.put("retry_count", retryCount);
        base.put("start_time", startTime);
        base.put("duration", duration);
        base.put("succeed", succeed);
        JSONArray array = new JSONArray();
        for (Detail detail : details) {
            array.put(toJsonObject(detail));
        }
        // Stored as text, e.g. "[{\"code\":200,...}]" for one request and "[]" for a record with
        // no details.
        base.put("details", array.toString());
        return base;
    }

    /**
     * A failed lookup is taken first.
     */
    @Override
    public long getPriority() {
        // Only two values: 1 while succeed is false, which is its default until setSucceed(true),
        // and 0 otherwise.
        return succeed ? 0L : 1L;
    }

    /**
     * The detail as JSON text; "" for none.
     */
    public static String toJson(Detail detail) {
        return detail == null ? "" : toJsonObject(detail).toString();
    }

    /**
     * org.json drops a key whose value is null, so a Detail with no url, local IP, response or
     * description gives an object without those keys. The numbers and flags are always present.
     */
    private static JSONObject toJsonObject(Detail detail) {
        JSONObject json = new JSONObject();
        try {
            json.put("url", detail.url);
            json.put("code", detail.code);
            json.put("local_ip", detail.localIp);
            json.put("response", detail.response);
            json.put("start_time", detail.startTime);
            json.put("duration", detail.duration);
            json.put("from_http_dns", detail.fromHttpDns);
            json.put("result_type", detail.resultType);
            json.put("description", detail.description);
        } catch (Exception ignored) {
            // keys are never null
        }
        return json;
    }

    /**
     * One request of the lookup: where it went, what came back, when and how long it took.
     */
    public static class Detail {
        private String url;
        private int code;
        private String localIp;
        private String response;
        private long startTime;
        private long duration;
        private boolean fromHttpDns;
        /**
         * A Detail that never had setResultType called reports 0 here, the value for a usable
         * answer.
         */
        private int resultType;
        private String description;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getLocalIp() {
            return localIp;
        }

        public void setLocalIp(String localIp) {
            this.localIp = localIp;
        }

        public String getResponse() {
            return response;
        }

        public void setResponse(String response) {
            this.response = response;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setFromHttpDns(boolean fromHttpDns) {
            this.fromHttpDns = fromHttpDns;
        }

        /**
         * 0 for a usable answer, -1 for none.
         */
        public void setResultType(int resultType) {
            this.resultType = resultType;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
