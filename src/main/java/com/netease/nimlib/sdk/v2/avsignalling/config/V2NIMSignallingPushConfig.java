/*
 * Mutable holder of push settings for signalling: an enabled flag plus title, content and a custom
 * payload string. It is filled either by the no-argument constructor followed by setters, or by
 * the four-argument constructor in one step. Neither path validates values. toString reveals the
 * field values only while Logger2.isEnabled() returns true. Otherwise it returns Object's
 * class-name-and-hash form, so the contents stay out of logs.
 */
package com.netease.nimlib.sdk.v2.avsignalling.config;

import com.netease.nimlib.log.file.core.Logger2;

public class V2NIMSignallingPushConfig {

    /**
     * Leaves pushEnabled false and the three strings null until the setters are called.
     */
    public V2NIMSignallingPushConfig() {
    }

    /**
     * 推送内容
     */
    public String getPushContent() {
        return pushContent;
    }

    /**
     * 自定义推送字段
     */
    public String getPushPayload() {
        return pushPayload;
    }

    /**
     * 推送标题
     */
    public String getPushTitle() {
        return pushTitle;
    }

    /**
     * 是否推送
     */
    public boolean isPushEnabled() {
        return pushEnabled;
    }

    /**
     * 推送内容
     */
    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    /**
     * 是否推送
     */
    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    /**
     * 自定义推送字段
     */
    public void setPushPayload(String pushPayload) {
        this.pushPayload = pushPayload;
    }

    /**
     * 推送标题
     */
    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    @Override
    public String toString() {
        // Field values are written out only when this logger check passes.
        if (Logger2.isEnabled()) {
            return "V2NIMSignallingPushConfig{" +
                    "pushEnabled=" + pushEnabled +
                    ", pushTitle='" + pushTitle + '\'' +
                    ", pushContent='" + pushContent + '\'' +
                    ", pushPayload='" + pushPayload + '\'' +
                    '}';
        }
        // Object's default form: class name and identity hash, with no field contents.
        return super.toString();
    }

    /**
     * Assigns all four values exactly as passed. Null strings are kept as null.
     */
    public V2NIMSignallingPushConfig(
            boolean pushEnabled,
            String pushTitle,
            String pushContent,
            String pushPayload) {
        this.pushEnabled = pushEnabled;
        this.pushTitle = pushTitle;
        this.pushContent = pushContent;
        this.pushPayload = pushPayload;
    }

    private boolean pushEnabled;
    private String pushTitle;
    private String pushContent;
    private String pushPayload;
}
