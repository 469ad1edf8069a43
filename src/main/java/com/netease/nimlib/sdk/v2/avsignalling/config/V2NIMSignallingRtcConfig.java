/*
 * Mutable holder of RTC settings for signalling: channel name, an optional token lifetime, and an
 * optional parameter string. It is filled through the three-argument constructor or through
 * setters after the no-argument constructor. toString always shows the channel name and TTL, but
 * it includes rtcParams only when Logger2.isEnabled() is true.
 */
package com.netease.nimlib.sdk.v2.avsignalling.config;

import com.netease.nimlib.log.file.core.Logger2;

public class V2NIMSignallingRtcConfig {
    /** RTC 频道名称 */
    public String getRtcChannelName() {
        return rtcChannelName;
    }

    /** RTC token 有效期，可选参数 */
    public Long getRtcTokenTtl() {
        return rtcTokenTtl;
    }

    /** RTC 参数,可选参数 */
    public String getRtcParams() {
        return rtcParams;
    }

    /** RTC 频道名称 */
    public void setRtcChannelName(String rtcChannelName) {
        this.rtcChannelName = rtcChannelName;
    }

    /** RTC 参数,可选参数 */
    public void setRtcParams(String rtcParams) {
        this.rtcParams = rtcParams;
    }

    /** RTC token 有效期，可选参数 */
    public void setRtcTokenTtl(Long rtcTokenTtl) {
        this.rtcTokenTtl = rtcTokenTtl;
    }

    @Override
    public String toString() {
        // Both branches append to this shared prefix and share the closing brace added below.
        StringBuilder sbd = new StringBuilder("V2NIMSignallingRtcConfig{");
        if (Logger2.isEnabled()) {
            sbd.append("rtcChannelName='").append(rtcChannelName).append('\'')
                    .append(", rtcTokenTtl=").append(rtcTokenTtl)
                    .append(", rtcParams='").append(rtcParams).append('\'');
        } else {
            // Same output as above minus rtcParams, e.g.
            // V2NIMSignallingRtcConfig{rtcChannelName='room1', rtcTokenTtl=null}.
            sbd.append("rtcChannelName='").append(rtcChannelName).append('\'')
                    .append(", rtcTokenTtl=").append(rtcTokenTtl);
        }
        sbd.append('}');
        return sbd.toString();
    }

    public V2NIMSignallingRtcConfig(
            String rtcChannelName,
            Long rtcTokenTtl,
            String rtcParams) {
        this.rtcChannelName = rtcChannelName;
        this.rtcTokenTtl = rtcTokenTtl;
        this.rtcParams = rtcParams;
    }

    /**
     * All three fields stay null until set.
     */
    public V2NIMSignallingRtcConfig() {
    }

    private String rtcChannelName;
    /**
     * Long wrapper so an omitted TTL stays null instead of 0.
     */
    private Long rtcTokenTtl;
    private String rtcParams;
}
