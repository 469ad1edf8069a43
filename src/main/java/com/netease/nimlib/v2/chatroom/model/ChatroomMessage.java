/*
 * Carries one chat-room message through sending. The text and client id are fixed at construction.
 * Room, sender, create time, sending state and track extension are filled in through setters;
 * ChatroomInstance.sendMessage sets room, sender, time and state.
 */
package com.netease.nimlib.v2.chatroom.model;

import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMessage;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageSendingState;
import com.netease.nimlib.session.TrackExt;

import java.util.UUID;

/**
 * A chat-room message as the SDK keeps it: its client id (a new UUID), text, sender, room and
 * times, and the send-tracking extension it carries to the server.
 */
public class ChatroomMessage extends V2NIMChatroomMessage {

    /**
     * Generated when the object is made, so each message object gets its own id, and the id never
     * changes.
     */
    private final String messageClientId = UUID.randomUUID().toString();
    private final String text;
    private String senderId;
    private String roomId;
    /**
     * Zero until setCreateTime is called; sendMessage sets it in wall-clock milliseconds.
     */
    private long createTime;
    private TrackExt trackExt;

    public ChatroomMessage(String text) {
        this.text = text;
    }

    public String getMessageClientId() {
        return messageClientId;
    }

    public String getText() {
        return text;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public TrackExt getTrackExt() {
        return trackExt;
    }

    public void setTrackExt(TrackExt trackExt) {
        this.trackExt = trackExt;
    }

    /**
     * Writes the sendingState field inherited from V2NIMChatroomMessage, which toString also
     * prints.
     */
    public void setSendingState(V2NIMMessageSendingState sendingState) {
        this.sendingState = sendingState;
    }

    @Override
    public String toString() {
        return "ChatroomMessage{" + messageClientId + " " + roomId + " " + senderId + " " + sendingState + " " + text + "}";
    }
}
