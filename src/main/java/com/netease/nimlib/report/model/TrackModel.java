/*
 * Collects one message send's tracking fields through setters, starting from create(), and
 * flattens them with toMap into a new map keyed by report names. Nothing is checked or derived:
 * each field is copied as set. A field that was never set reports its default of 0, false or null.
 * isNtpTime is the only field that can be read back on its own.
 */
package com.netease.nimlib.report.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One tracked message send (the APM event "msgSend"): who sent what where, the times from the
 * API call to the server's answer, and the result.
 */
public class TrackModel {

    private boolean v2Mode;
    private boolean ntpTime;
    private long trackStartTime;
    private String clientId;
    private long createTime;
    private String senderId;
    /**
     * A long id, written as a number under "room_id"; it is 0 when not set.
     */
    private long roomId;
    private int sessionType;
    private String deviceId;
    private String appKey;
    private long uploadDuration;
    private long apiCallbackTime;
    private long sendTime;
    private long stopTime;
    private int resultCode;
    private String description;
    /**
     * description and failReason go out under separate keys, "description" and "fail_reason", and
     * each is null unless set.
     */
    private String failReason;

    /**
     * Same as new TrackModel(): every field starts at its default.
     */
    public static TrackModel create() {
        return new TrackModel();
    }

    public void setV2Mode(boolean v2Mode) {
        this.v2Mode = v2Mode;
    }

    public boolean isNtpTime() {
        return ntpTime;
    }

    public void setNtpTime(boolean ntpTime) {
        this.ntpTime = ntpTime;
    }

    public void setTrackStartTime(long trackStartTime) {
        this.trackStartTime = trackStartTime;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setUploadDuration(long uploadDuration) {
        this.uploadDuration = uploadDuration;
    }

    public void setApiCallbackTime(long apiCallbackTime) {
        this.apiCallbackTime = apiCallbackTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    /**
     * Keys differ from field names in places: clientId goes out as "msg_id", senderId as "from_id"
     * and trackStartTime as "start_time". A null string such as failReason is kept as a null
     * value, since HashMap takes null values.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("v2", v2Mode);
        map.put("ntp", ntpTime);
        map.put("start_time", trackStartTime);
        map.put("msg_id", clientId);
        map.put("create_time", createTime);
        map.put("from_id", senderId);
        map.put("room_id", roomId);
        map.put("session_type", sessionType);
        map.put("device_id", deviceId);
        map.put("app_key", appKey);
        map.put("upload_duration", uploadDuration);
        map.put("api_callback_time", apiCallbackTime);
        map.put("send_time", sendTime);
        map.put("stop_time", stopTime);
        map.put("result_code", resultCode);
        map.put("description", description);
        map.put("fail_reason", failReason);
        return map;
    }
}
