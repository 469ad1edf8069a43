/*
 * The answer to RoomTokenRequest: tag 1 holds the room's links as a JSON array of "ip:port". The
 * SDK also makes one itself for the links the app's callback gives, with a code and a message.
 */
package com.netease.nimlib.push.protocol.response;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class RoomTokenResponse extends BaseEvent {

    private List<String> roomLinks;
    private String errorMsg;

    public RoomTokenResponse() {
        super(null, null);
    }

    public RoomTokenResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public List<String> getRoomLinks() {
        if (roomLinks == null && getPacket() != null) {
            roomLinks = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(getPacket().getString(1));
                for (int i = 0; i < array.length(); i++) {
                    roomLinks.add(array.getString(i));
                }
            } catch (Exception e) {
                errorMsg = "bad room links: " + e;
            }
        }
        return roomLinks;
    }

    public void setRoomLinks(List<String> roomLinks) {
        this.roomLinks = roomLinks;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "RoomTokenResponse{code=" + getResCode() + ", links=" + roomLinks + ", error=" + errorMsg + "}";
    }
}
