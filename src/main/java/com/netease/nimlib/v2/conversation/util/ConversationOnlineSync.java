/*
 * Turns the message property of an incoming push into a conversation sync packet, then either
 * dispatches it through BizManager as a fresh notification or unpacks it and hands it straight to
 * ConversationSyncHandler. Both public entry points build the packet with buildOnlineSyncPacket.
 * That method returns null unless the SDK is initialized with V2 enabled, the property is
 * non-null, the header is one of the pairs accepted by isOnlineSyncHeader, and tag 51 is
 * non-empty. The built packet holds one notify property followed by a list of zero or one data
 * property.
 */
package com.netease.nimlib.v2.conversation.util;

import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.log.core.impl.CoreLogger;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.Packet;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.v2.protocol.handler.ConversationSyncHandler;
import com.netease.nimlib.v2.protocol.notify.ConversationSyncNotify;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ConversationOnlineSync {
    public static void dispatchOnlineSync(PacketHeader header, PushPacket msgProperty) {
        // A null packet means the push carries no online sync, so nothing is logged or dispatched.
        Packet pack = buildOnlineSyncPacket(header, msgProperty);
        if (pack == null) {
            return;
        }
        if (Logger2.isDebugEnabled()) {
            Logger2.detail("V2ConversationUtils", "dispatchOnlineSyncNotify msgProperty = " + msgProperty);
        } else {
            CoreLogger.debug("V2ConversationUtils", "dispatchOnlineSyncNotify header = " + header);
        }
        BaseEvent.Notification onlineSyncNotify = new BaseEvent.Notification();
        // The re-dispatched notification gets a fixed header of its own and does not reuse the
        // incoming one; its body wraps the bytes of the built packet.
        onlineSyncNotify.header = new PacketHeader((byte) 28, (byte) 21, true);
        onlineSyncNotify.body = new PacketBuffer(pack.getBuffer());
        BizManager.getInstance().dispatch(onlineSyncNotify, false);
    }

    /**
     * Unlike dispatchOnlineSync, this unpacks the packet in place and calls the handler directly,
     * so nothing goes through BizManager.
     */
    public static void processOnlineSync(PacketHeader header, PushPacket msgProperty) {
        if (Logger2.isDebugEnabled()) {
            Logger2.detail("V2ConversationUtils", "processOnlineSyncNotify header = " + header + ",msgProperty = " + msgProperty);
        } else {
            CoreLogger.debug("V2ConversationUtils", "processOnlineSyncNotify header = " + header);
        }
        Packet pack = buildOnlineSyncPacket(header, msgProperty);
        if (pack == null) {
            CoreLogger.debug("V2ConversationUtils", "processOnlineSyncNotify pack == null");
            return;
        }
        ConversationSyncNotify notify = new ConversationSyncNotify();
        // Any failure while unpacking is logged and the notify is dropped, so the handler is never
        // called with a half-read body.
        try {
            PacketBuffer packetBuffer = new PacketBuffer(pack.getBuffer());
            notify.unpackBody(packetBuffer);
        } catch (Throwable e) {
            CoreLogger.error("V2ConversationUtils", "processOnlineSyncNotify unpackBody error", e);
            return;
        }
        ConversationSyncHandler.handle(notify);
    }

    // Tags 51 and 52 of the message property carry the sync notify and the sync data as JSON objects.
    private static Packet buildOnlineSyncPacket(PacketHeader header, PushPacket msgProperty) {
        if (!SdkConfig.isInitialized() || !SdkConfig.isV2Enabled() || msgProperty == null) {
            return null;
        }
        if (!isOnlineSyncHeader(header)) {
            return null;
        }
        String onlineSyncNotify = msgProperty.getString(51);
        if (TextUtils.isEmpty(onlineSyncNotify)) {
            return null;
        }
        PushPacket notifyProperty = new PushPacket();
        // Each JSON key must be a decimal tag number. A non-numeric key makes Integer.parseInt
        // throw, and the catch below stops the loop. Entries put before that point stay in
        // notifyProperty, and the packet is still built.
        try {
            JSONObject jsonObjectNotify = new JSONObject(onlineSyncNotify);
            Iterator<String> jsonKeysNotify = jsonObjectNotify.keys();
            while (true) {
                if (!jsonKeysNotify.hasNext()) {
                    break;
                }
                String key = jsonKeysNotify.next();
                String value = jsonObjectNotify.getString(key);
                notifyProperty.put(Integer.parseInt(key), value);
            }
        } catch (Throwable e) {
            CoreLogger.error("V2ConversationUtils", "dispatchOnlineSyncNotify parse conversationOnlineSyncNotify error,msgProperty = " + msgProperty, e);
        }
        String onlineSyncData = msgProperty.getString(52);
        List<PushPacket> dataPropertyList = new ArrayList<>();
        // When tag 52 is missing or empty, the list stays empty and the packet carries a
        // zero-length list after the notify property.
        if (!TextUtils.isEmpty(onlineSyncData)) {
            PushPacket dataProperty = new PushPacket();
            // The property is added before parsing, so a parse failure still leaves one entry in
            // the list with whatever tags were put before the error.
            dataPropertyList.add(dataProperty);
            try {
                JSONObject jsonObjectData = new JSONObject(onlineSyncData);
                Iterator<String> jsonKeysData = jsonObjectData.keys();
                while (true) {
                    if (!jsonKeysData.hasNext()) {
                        break;
                    }
                    String key = jsonKeysData.next();
                    String value = jsonObjectData.getString(key);
                    dataProperty.put(Integer.parseInt(key), value);
                }
                // Tag 5 is filled from the outer property's default value only when the JSON did
                // not supply it.
                if (dataProperty.isEmpty(5)) {
                    dataProperty.put(5, msgProperty.getDefaultValue());
                }
            } catch (Throwable e2) {
                CoreLogger.error("V2ConversationUtils", "dispatchOnlineSyncNotify parse conversationOnlineSyncData error,msgProperty = " + msgProperty, e2);
            }
        }
        // The write order sets the byte layout: the notify property first, then the data list.
        Packet pack = new Packet();
        pack.put(notifyProperty);
        PacketUtils.putList(pack, dataPropertyList);
        return pack;
    }

    /**
     * Returns true for service 7 with command 2, 14 or 33, service 4 with command 27 or 28,
     * service 8 with command 3 or 4, and service 21 with command 3 or 18. For example, service 7
     * with command 33 matches, while service 7 with command 3 falls through to false, as does a
     * null header.
     */
    public static boolean isOnlineSyncHeader(PacketHeader header) {
        if (header == null) {
            return false;
        }
        if (header.getServiceId() == 7 && header.getCommandId() == 2) {
            return true;
        }
        if (header.getServiceId() == 7 && header.getCommandId() == 33) {
            return true;
        }
        if (header.getServiceId() == 4 && (header.getCommandId() == 27 || header.getCommandId() == 28)) {
            return true;
        }
        if (header.getServiceId() == 7 && header.getCommandId() == 14) {
            return true;
        }
        if (header.getServiceId() == 8 && header.getCommandId() == 3) {
            return true;
        }
        if (header.getServiceId() == 8 && header.getCommandId() == 4) {
            return true;
        }
        if (header.getServiceId() == 21 && header.getCommandId() == 3) {
            return true;
        }
        if (header.getServiceId() == 21 && header.getCommandId() == 18) {
            return true;
        }
        return false;
    }
}
