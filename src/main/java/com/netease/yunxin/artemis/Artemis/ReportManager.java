/*
 * Posts a probe task's result as JSON to the task's report address through one shared
 * OkHttpClient. Every failure is logged rather than thrown, so a report never interrupts its
 * caller.
 */
package com.netease.yunxin.artemis.Artemis;

import com.netease.yunxin.artemis.core.ArtemisLogger;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a task's result to its report address: an HTTP POST of a JSON object holding the app key,
 * the device id, the task name, the event and the task's result JSON.
 */
public final class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void report(ArtemisTaskBase task, String event, String result, String reportAddr) {
        // A null or empty address sends nothing; the event and result are only logged.
        if (reportAddr == null || reportAddr.isEmpty()) {
            ArtemisLogger.log("no report address, " + event + ": " + result);
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("appkey", task.mAppKey);
            body.put("device_id", task.mDeviceId);
            body.put("task", task.mTaskName);
            body.put("event", event);
            // The result must be the text of a JSON object; anything else throws here, is caught
            // below, and no request goes out.
            body.put("result", new JSONObject(result));
            Request request = new Request.Builder()
                    .url(reportAddr)
                    .post(RequestBody.create(body.toString(), JSON))
                    .build();
            // execute blocks the calling thread until the server answers; the try closes the
            // response when done.
            try (Response response = client.newCall(request).execute()) {
                ArtemisLogger.log("report " + event + " -> " + response.code());
            }
        } catch (Throwable e) {
            ArtemisLogger.log("report failed: " + e);
        }
    }
}
