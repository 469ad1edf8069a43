package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.ai.model.NIMAIRAGInfo;
import com.netease.nimlib.sdk.msg.enums.NIMMessageAIStreamStatus;

import java.io.Serializable;
import java.util.List;

/**
 * A message's AI part: the sources the AI account's answer drew on and where its stream stands.
 */
public class NIMMessageAIConfig implements Serializable {

    private List<NIMAIRAGInfo> aiRAGs;
    private NIMMessageAIStreamStatus aiStreamStatus = NIMMessageAIStreamStatus.NIM_MESSAGE_AI_STREAM_STATUS_NONE;

    public List<NIMAIRAGInfo> getAIRAGs() {
        return aiRAGs;
    }

    public void setAIRAGs(List<NIMAIRAGInfo> aiRAGs) {
        this.aiRAGs = aiRAGs;
    }

    public NIMMessageAIStreamStatus getAIStreamStatus() {
        return aiStreamStatus;
    }

    public void setAIStreamStatus(NIMMessageAIStreamStatus aiStreamStatus) {
        this.aiStreamStatus = aiStreamStatus;
    }
}
