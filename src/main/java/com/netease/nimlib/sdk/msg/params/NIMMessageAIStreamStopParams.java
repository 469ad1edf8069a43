/*
 * Carries the operation type and the optional new content used to stop a streamed AI reply, and
 * checks whether that pair is usable. Values come from the constructors, the setters or the nested
 * Builder, and none of these check validity.
 */
package com.netease.nimlib.sdk.msg.params;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.enums.NIMMessageAIStreamStopOpType;

import java.io.Serializable;

public class NIMMessageAIStreamStopParams implements Serializable {
    private NIMMessageAIStreamStopOpType operationType;
    private String updateContent;

    public NIMMessageAIStreamStopOpType getOperationType() {
        return operationType;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    /**
     * The params are valid when a type is set and, for the update type, the content is non-empty.
     * For example, update with null or empty content is invalid, while any other type passes with
     * or without content.
     */
    public boolean isValid() {
        if (operationType == null) return false;
        return !(operationType == NIMMessageAIStreamStopOpType.NIM_MESSAGE_AI_STREAM_STOP_OP_UPDATE && TextUtils.isEmpty(updateContent));
    }

    public void setOperationType(NIMMessageAIStreamStopOpType operationType) {
        this.operationType = operationType;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    @Override
    public String toString() {
        return "NIMMessageAIStreamStopParams{operationType=" +
                this.operationType +
                ", updateContent=" +
                this.updateContent +
                '}';
    }

    /**
     * Leaves both fields null, so isValid returns false until a type is set.
     */
    private NIMMessageAIStreamStopParams() {
    }

    public NIMMessageAIStreamStopParams(NIMMessageAIStreamStopOpType operationType) {
        this.operationType = operationType;
    }

    public NIMMessageAIStreamStopParams(NIMMessageAIStreamStopOpType operationType, String updateContent) {
        this.operationType = operationType;
        this.updateContent = updateContent;
    }

    /**
     * Fixes the type when the builder is created and lets content be added by chaining. Calling
     * build does not call isValid.
     */
    public static class Builder {
        private String updateContent;
        private final NIMMessageAIStreamStopOpType operationType;

        public Builder(NIMMessageAIStreamStopOpType operationType) {
            this.operationType = operationType;
        }

        public NIMMessageAIStreamStopParams build() {
            return new  NIMMessageAIStreamStopParams(operationType, updateContent);
        }

        /**
         * Returns the same builder for chaining, and a later call replaces any earlier content.
         */
        public Builder updateContent(String content) {
            this.updateContent = content;
            return this;
        }
    }
}
