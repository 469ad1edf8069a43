/*
 * Mutable holder of a streamed message's status and source list: status starts as NONE, so a
 * config that is never set reports no stream, while rags stays null until setRags is called.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.ai.model.NIMAIRAGInfo;
import com.netease.nimlib.sdk.msg.enums.NIMMessageStreamStatus;

import java.io.Serializable;
import java.util.List;

/**
 * A streamed message's state and the sources its content drew on.
 */
public class NIMMessageStreamConfig implements Serializable {

    private NIMMessageStreamStatus status = NIMMessageStreamStatus.NIM_MESSAGE_STREAM_STATUS_NONE;
    private List<NIMAIRAGInfo> rags;

    public NIMMessageStreamStatus getStatus() {
        return status;
    }

    public void setStatus(NIMMessageStreamStatus status) {
        this.status = status;
    }

    public List<NIMAIRAGInfo> getRags() {
        return rags;
    }

    public void setRags(List<NIMAIRAGInfo> rags) {
        // Keeps the caller's list itself, not a copy.
        this.rags = rags;
    }
}
