/*
 * Immutable value of a video's width, height and duration in milliseconds. It is compared field by
 * field, and hashed and printed from the same three values.
 */
package app.bridge2;

import app.bridge.StringUtils;

import text.MessageFormatter;

public final class VideoFrame {
    public final int width;
    public final int height;
    public final long durationMs;

    public VideoFrame(int width,int height,long durationMs){
        this.width = width;
        this.height = height;
        this.durationMs = durationMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoFrame)) return false;
        VideoFrame other = (VideoFrame)o;

        if (this.width != other.width) return false;
        if (this.height != other.height) {
            return false;
        } else {
            return this.durationMs == other.durationMs;
        }
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(this.width);
        // The width hash times 31 and the height go through HandlerUtils.hashCombine, and the
        // duration's hash is then added. All three fields feed the result, so equal frames hash
        // alike.
        result = com.netease.nimlib.avsignalling.handler.HandlerUtils.hashCombine(this.height,result * 31,31);
        result += Long.hashCode(this.durationMs);
        return result;
    }

    @Override
    public String toString() {
        // Joins the pieces through StringUtils.build and MessageFormatter.complete, with the
        // labels w, h and durMs.
        return MessageFormatter.complete(StringUtils.build("Frame(w=",this.width,", h=",this.height,", durMs="),this.durationMs,")");
    }
}
