/*
 * The report of one address lookup: its kind (type), scene, how often it was retried, when it
 * started, how long it took, whether it succeeded, and a detail per request made.
 */
package com.netease.nimlib.report.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LbsRecord extends LbsRecordEvent {

    private int type;
    private int scene;
    private int retryCount;
    private long startTime;
    private long duration;
    private boolean succeed;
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
            array.put(detail.toJsonObject());
        }
        base.put("details", array.toString());
        return base;
    }

    /**
     * The detail as JSON text; "" for none.
     */
    public static String toJson(Detail detail) {
        return detail == null ? "" : detail.toJsonObject().toString();
    }

    /**
     * One request of a lookup: its URL, HTTP code, local IP, answer, start, duration, whether the
     * address came from HTTP DNS, the kind of result and a description.
     */
    public static class Detail {
        private String url;
        private int code;
        private String localIp;
        private String response;
        private long startTime;
        private long duration;
        private boolean fromHttpDns;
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

        public void setResultType(int resultType) {
            this.resultType = resultType;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        JSONObject toJsonObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("url", url);
                json.put("code", code);
                json.put("local_ip", localIp);
                json.put("response", response);
                json.put("start_time", startTime);
                json.put("duration", duration);
                json.put("from_http_dns", fromHttpDns);
                json.put("result_type", resultType);
                json.put("description", description);
            } catch (JSONException ignored) {
                // the keys are never null
            }
            return json;
        }
    }
}
