package com.netease.nimlib.session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The send times a message carries to the server in its client extension (property 39), as JSON:
 * when the send started, how long its upload took and when its packet went out.
 */
public class TrackExt {

    private static final String KEY_START = "start_time";
    private static final String KEY_UPLOAD = "upload_duration";
    private static final String KEY_SEND = "send_time";

    private long startTime;
    private long uploadDuration;
    private long sendTime;

    /**
     * Never null: text that is empty or not JSON gives an empty extension.
     */
    public static TrackExt parse(String json) {
        TrackExt ext = new TrackExt();
        if (json == null || json.isEmpty()) {
            return ext;
        }
        try {
            JSONObject o = new JSONObject(json);
            ext.startTime = o.optLong(KEY_START);
            ext.uploadDuration = o.optLong(KEY_UPLOAD);
            ext.sendTime = o.optLong(KEY_SEND);
        } catch (JSONException e) {
            // not an extension of ours
        }
        return ext;
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            if (startTime > 0) {
                o.put(KEY_START, startTime);
            }
            if (uploadDuration > 0) {
                o.put(KEY_UPLOAD, uploadDuration);
            }
            if (sendTime > 0) {
                o.put(KEY_SEND, sendTime);
            }
        } catch (JSONException e) {
            // numbers always go in
        }
        return o;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUploadDuration(long uploadDuration) {
        this.uploadDuration = uploadDuration;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
