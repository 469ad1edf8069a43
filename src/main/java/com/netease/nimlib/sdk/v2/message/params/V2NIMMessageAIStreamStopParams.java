/*
 * Request to stop an AI streaming message, carrying the stop operation type and, for the update
 * operation, replacement content. isValid requires a type. When the type is
 * V2NIM_MESSAGE_AI_STREAM_STOP_OP_UPDATE it also requires non-empty updateContent; other types
 * ignore the content. Values come from the public constructors, the setters or the Builder, which
 * fixes the type when it is created.
 */
package com.netease.nimlib.sdk.v2.message.params;

import android.text.TextUtils;

import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageAIStreamStopOpType;

import java.io.Serializable;

public class V2NIMMessageAIStreamStopParams implements Serializable {

    /**
     * 停止操作类型
     */
    private V2NIMMessageAIStreamStopOpType operationType;
    /**
     * 更新的消息内容
     */
    private String updateContent;

    public V2NIMMessageAIStreamStopOpType getOperationType() {
        return operationType;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    /**
     * 是否合法
     *
     * @return boolean 合法
     */
    public boolean isValid() {
        // A null type is invalid whatever the content.
        if (operationType == null) {
            return false;
        }
        // Example: UPDATE with "" or null content fails; UPDATE with "abc" passes.
        if (operationType == V2NIMMessageAIStreamStopOpType.V2NIM_MESSAGE_AI_STREAM_STOP_OP_UPDATE) {
            return !TextUtils.isEmpty(updateContent);
        }
        return true;
    }

    public void setOperationType(V2NIMMessageAIStreamStopOpType operationType) {
        this.operationType = operationType;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    /**
     * 获取字符串形式的对象信息
     *
     */
    @Override
    public String toString() {
        return "NIMMessageAIStreamStopParams{" +
                "operationType=" + operationType +
                ", updateContent=" + updateContent +
                '}';
    }

    /*---------------------------- Constructor ----------------------------*/
    private V2NIMMessageAIStreamStopParams() {
    }

    /**
     * 构造V2NIMMessageAIStreamStopParams实例
     *
     * @param operationType 停止操作类型
     *
     */
    public V2NIMMessageAIStreamStopParams(V2NIMMessageAIStreamStopOpType operationType) {
        // updateContent stays null, so this form passes isValid only for types other than UPDATE.
        this.operationType = operationType;
    }

    /**
     * 构造V2NIMMessageAIStreamStopParams实例
     *
     * @param operationType 停止操作类型
     * @param updateContent      更新的消息内容
     *
     */
    public V2NIMMessageAIStreamStopParams(V2NIMMessageAIStreamStopOpType operationType, String updateContent) {
        this.operationType = operationType;
        this.updateContent = updateContent;
    }

    public static class Builder {

        /**
         * 停止操作类型
         */
        private final V2NIMMessageAIStreamStopOpType operationType;

        /**
         * 更新消息内容
         */
        private String updateContent;


        public Builder(V2NIMMessageAIStreamStopOpType operationType) {
            this.operationType = operationType;
        }


        /**
         * Nothing is validated at build time; call isValid on the result.
         */
        public V2NIMMessageAIStreamStopParams build() {
            return new V2NIMMessageAIStreamStopParams(operationType, updateContent);
        }

        public Builder updateContent(String updateContent) {
            this.updateContent = updateContent;
            return this;
        }
    }

}
