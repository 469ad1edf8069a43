/*
 * Tracks the send of chatroom messages for performance reporting. startTrackEvent builds a
 * TrackModel keyed by the message client id and attaches a fresh TrackExt to the message. Upload
 * start and stop calls measure an upload duration, recordSerialIdOfProtocol maps a send request's
 * packet serial to that client id, and recordSendProtocolUi uses the serial to find the model when
 * the packet goes out. It then writes the send time both into the model and into the encoded
 * packet body. stopTrackEvent removes the model, fills in the result and reports it through
 * ApmReporter, so it must come last.
 */
package com.netease.nimlib.v2.chatroom.sendevent;

import android.os.SystemClock;
import android.util.Pair;

import com.netease.nimlib.apm.event.ApmEventManager;
import com.netease.nimlib.argcheck.StringUtils;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.ipc.model.QuicConnector;
import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.PushInfo;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.Packet;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.report.error.ErrorMessages;
import com.netease.nimlib.report.model.TrackModel;
import com.netease.nimlib.report.type.SessionType;
import com.netease.nimlib.report.util.ServerClock;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.session.TrackExt;
import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.v2.chatroom.model.ChatroomMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天室消息发送事件埋点管理
 */
public class ChatroomSendEventManager {

    /**
     * 用于记录消息的发送 uuid（key） 对应的埋点对象（value）
     */
    private final Map<String, TrackModel> trackedModels = new HashMap<>();

    /**
     * 用于记录消息的发送 uuid（key） 对应的上传时间戳（value）
     */
    private final Map<String, Long> uploadStartTimes = new HashMap<>();

    /**
     * 用于记录发送协议的 serialId（key） 序列化对应的 uuid（value）
     */
    private final Map<Short, String> serialIdToClientId = new HashMap<>();


    /**
     * Delegates to the nested holder, whose static field is built when that class is first
     * initialised.
     */
    public static ChatroomSendEventManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * 获取消息对应的client扩展
     */
    private TrackExt getOrCreateExt(ChatroomMessage message) {
        // Reuses an extension already on the message and creates and attaches one only when it is
        // missing.
        TrackExt ext = message.getTrackExt();
        if (ext == null) {
            ext = new TrackExt();
            message.setTrackExt(ext);
        }
        return ext;
    }

    /**
     * 为消息创建新的client扩展并写入开始时间戳
     */
    private void attachUploadExt(ChatroomMessage message, long tsMs, boolean ntp) {
        // Always replaces whatever extension the message had. The start time is written only when
        // the clock is synced, and insertSendTimeToPacketData later acts only on an extension with
        // a positive start time.
        TrackExt ext = new TrackExt();
        if (ntp) {
            ext.setStartTime(tsMs);
        }
        message.setTrackExt(ext);
    }

    /**
     * 记录媒体文件上传开始
     */
    public void recordStartUpload(ChatroomMessage message) {
        try {
            final String uuid = message.getMessageClientId();
            LogUtil.log("V2ChatroomMessageSendEventManager recordStartUpload uuid = " + uuid);
            if (StringUtils.isEmpty(uuid)) {
                return;
            }
            // elapsedRealtime is monotonic and unaffected by wall-clock changes; a second start
            // for the same id overwrites the earlier time.
            final long startMs = SystemClock.elapsedRealtime();
            uploadStartTimes.put(uuid, startMs);
        } catch (Throwable t) {
            Logger2.error("V2ChatroomMessageSendEventManager", " recordStartUpload Exception", t);
        }
    }

    /**
     * 记录媒体文件上传结束
     */
    public void recordStopUpload(ChatroomMessage message) {
        try {
            final long nowMs = SystemClock.elapsedRealtime();
            final String uuid = message.getMessageClientId();
            LogUtil.log("V2ChatroomMessageSendEventManager recordStopUpload uuid = " + uuid);
            if (StringUtils.isEmpty(uuid)) {
                return;
            }
            // Removing the start time means a repeated stop call finds nothing and records
            // nothing. For example, a start at 5000 ms and a stop at 5750 ms give a duration of
            // 750 ms, but only if startTrackEvent has already stored a model for the id.
            final Long startMs = uploadStartTimes.remove(uuid);
            if (startMs != null && startMs > 0) {
                final TrackModel model = trackedModels.get(uuid);
                if (model != null) {
                    long duration = nowMs - startMs;
                    model.setUploadDuration(duration);
                    recordUploadDuration(message, duration, model.isNtpTime());
                }
            }
        } catch (Throwable t) {
            Logger2.error("V2ChatroomMessageSendEventManager", " recordStopUpload Exception", t);
        }
    }

    /**
     * 记录媒体文件上传时长
     */
    private void recordUploadDuration(ChatroomMessage message, long duration, boolean ntp) {
        // The duration always goes on the model, but it is copied into the message extension only
        // for synced-clock models.
        if (!ntp) {
            return;
        }
        TrackExt ext = getOrCreateExt(message);
        ext.setUploadDuration(duration);
    }

    /**
     * 记录sdk上层回调时间
     */
    public void recordCallbackApi(ChatroomMessage message) {
        try {
            final long cbNow = SystemClock.elapsedRealtime();
            LogUtil.log("V2ChatroomMessageSendEventManager recordCallbackApi time = " + cbNow);
            final String uuid = message.getMessageClientId();
            // The model stays in the map, since stopTrackEvent still needs it; the monotonic
            // callback time is turned into a wall time using the model's sync flag.
            final TrackModel model = trackedModels.get(uuid);
            if (model == null) {
                return;
            }
            model.setApiCallbackTime(ServerClock.wallTime(model.isNtpTime(), cbNow));
        } catch (Throwable t) {
            Logger2.error("V2ChatroomMessageSendEventManager", " recordCallbackApi Exception", t);
        }
    }

    /**
     * 判断是否为发送协议
     */
    public boolean isTrackedPacket(QuicConnector quic) {
        if (quic == null) {
            return false;
        }
        return isSendProtocol(quic.getHeader());
    }

    /**
     * 记录发送协议的serialId
     */
    public void recordSerialIdOfProtocol(BaseRequest request) {
        if (request != null) {
            try {
                final Pair<String, Short> kv = extractClientIdAndSerial(request);
                // Only positive serials are kept, so serial 0 and any value above 32767, which
                // reads as negative in a short, are never mapped and those packets are never
                // matched.
                if (kv != null && !StringUtils.isEmpty(kv.first) && kv.second > 0) {
                    final String uuid = kv.first;
                    final short serial = kv.second;
                    serialIdToClientId.put(serial, uuid);
                }
            } catch (Throwable t) {
                Logger2.error("V2ChatroomMessageSendEventManager", " recordSerialIdOfProtocol Exception", t);
            }
        }
    }

    /**
     * 通过quic包serialId查询消息的埋点对象
     */
    private TrackModel takeModelForPacket(QuicConnector quic) {
        if (!isTrackedPacket(quic)) {
            return null;
        }
        final short serial = serialIdOf(quic);
        // The mapping is removed on lookup, so each serial can match a packet only once; a later
        // packet that reuses the serial finds nothing unless it is recorded again.
        final String uuid = serialIdToClientId.remove(serial);
        if (StringUtils.isEmpty(uuid)) {
            return null;
        }
        return trackedModels.get(uuid);
    }

    /**
     * 记录发送协议时间（ui线程发包）
     */
    public void recordSendProtocolUi(QuicConnector quic) {
        try {
            // Packets not flagged as sent from the UI thread are skipped entirely here.
            if (quic == null || !quic.isSendFromUi()) {
                return;
            }
            if (!isTrackedPacket(quic)) {
                return;
            }
            LogUtil.log("V2ChatroomMessageSendEventManager recordSendProtocolUi");
            final TrackModel model = takeModelForPacket(quic);
            if (model == null) {
                return;
            }
            // A non-positive time is not stored on the model, and insertSendTimeToPacketData also
            // returns at once for it, so the body stays untouched.
            final long sendTime = ServerClock.currentTime(model.isNtpTime());
            if (sendTime > 0) {
                model.setSendTime(sendTime);
            }
            insertSendTimeToPacketData(quic, sendTime);
        } catch (Throwable t) {
            Logger2.error("V2ChatroomMessageSendEventManager", " recordSendProtocolUi Exception", t);
        }
    }

    public void insertSendTimeToPacketData(QuicConnector quic, long tSend) {
        try {
            if (tSend <= 0 || quic.getHeader() == null) {
                return;
            }
            if (!isTrackedPacket(quic)) {
                return;
            }

            // The body is decoded, property 39 is read as TrackExt text, and the send time is
            // added only when that extension has a positive start time. The body is then
            // re-encoded and set back on the packet in every case, even when the text was left as
            // it was.
            final PacketBuffer pb = new PacketBuffer(quic.getBody());
            final PushPacket decoded = new PushPacket();
            pb.unpack(decoded);
            String encoded = decoded.getString(39);
            TrackExt ext = TrackExt.parse(encoded);
            if (ext.getStartTime() > 0) {
                ext.setSendTime(tSend);
                encoded = ext.toJson().toString();
            }
            LogUtil.log("V2ChatroomMessageSendEventManager after insertSendTimeToPacketData. clientExt is " + encoded);
            if (encoded != null) {
                decoded.putString(39, encoded);
            }
            final Packet repacked = new Packet();
            repacked.put(decoded);
            quic.setBody(repacked);
        } catch (Throwable t) {
            Logger2.error("V2ChatroomMessageSendEventManager", " insertSendTimeToPacketData Exception", t);
        }
    }


    public static class SingletonHolder {
        /**
         * Created during class initialisation, so every caller shares this one instance and its
         * three maps.
         */
        private final static ChatroomSendEventManager INSTANCE = new ChatroomSendEventManager();

        public static ChatroomSendEventManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 判断是否为特定类型的协议
     *
     * @param packetHeader 数据包头 {@link PacketHeader}
     * @return boolean
     */
    private boolean isSendProtocol(PacketHeader packetHeader) {
        if (packetHeader == null) {
            return false;
        }
        byte serviceId = packetHeader.getServiceId();
        byte commandId = packetHeader.getCommandId();
        // Only these two service and command pairs count as a tracked send; any other header, or
        // none, is ignored by every packet-based path.
        if (serviceId == 13 && commandId == 6) {
            return true;
        } else if (serviceId == 36 && commandId == 6) {
            return true;
        }
        return false;
    }

    private Pair<String, Short> extractClientIdAndSerial(BaseRequest request) {
        if (request == null) {
            return null;
        }
        PacketHeader header = request.getHeader();
        if (header == null) {
            return null;
        }
        if (!isSendProtocol(header)) {
            return null;
        }
        // Only requests whose task's first argument is a ChatroomMessage with a non-empty client
        // id are matched; anything else yields null and no serial is recorded.
        Object requestObject = request.getRequestContext();
        if (!(requestObject instanceof RequestContext)) {
            return null;
        }
        RequestContext task = (RequestContext) requestObject;
        Object[] args = task.getArgs();
        if (args == null) {
            return null;
        }
        if (args.length <= 0) {
            return null;
        }
        Object o = args[0];
        if (!(o instanceof ChatroomMessage)) {
            return null;
        }
        ChatroomMessage message = (ChatroomMessage) o;
        String uuid = message.getMessageClientId();
        if (StringUtils.isEmpty(uuid)) {
            return null;
        }
        short serialId = header.getSerialId();
        return new Pair<>(uuid, serialId);
    }

    private short serialIdOf(QuicConnector quic) {
        if (quic == null) {
            return 0;
        }
        return packetSerialId(quic.getHeader());
    }

    private short packetSerialId(PacketHeader head) {
        if (head == null) {
            return 0;
        }
        return head.getSerialId();
    }

    public void startTrackEvent(ChatroomMessage message, long sdkCallbackMs) {
        try {
            TrackModel model = TrackModel.create();
            model.setV2Mode(true);
            final boolean ntp = ServerClock.isSynced();
            model.setNtpTime(ntp);
            // The clock sync state is read once and kept on the model, and every later time for
            // this message uses the same flag, so no model mixes synced and unsynced times.
            final long stamp = ServerClock.wallTime(ntp, sdkCallbackMs);
            model.setTrackStartTime(stamp);
            model.setClientId(message.getMessageClientId());
            model.setCreateTime(message.getCreateTime());
            model.setSenderId(message.getSenderId());
            final String roomIdStr = message.getRoomId();
            // A room id that is not a number is logged, and the model is still stored and tracked,
            // only without a room id.
            try {
                model.setRoomId(Long.parseLong(roomIdStr));
            } catch (Exception e) {
                Logger2.error("V2ChatroomMessageSendEventManager", "failed to convert room id(" + roomIdStr + ") to long", e);
            }

            model.setSessionType(SessionType.ChatRoom.getValue());
            model.setDeviceId(PushInfo.getDeviceId());
            model.setAppKey(SdkConfig.getAppKey());
            LogUtil.log("V2ChatroomMessageSendEventManager startTrackEvent model = " + model.toMap());

            final String uuid = message.getMessageClientId();
            // A second start for the same client id replaces the earlier model, and that earlier
            // model is then never reported.
            trackedModels.put(uuid, model);

            attachUploadExt(message, stamp, ntp);
        } catch (Throwable t) {
            Logger2.error("V2ChatroomMessageSendEventManager", " startTrackEvent Exception", t);
        }
    }

    public void stopTrackEvent(ChatroomMessage message, int code) {
        try {
            LogUtil.log("V2ChatroomMessageSendEventManager stopTrackEvent resultCode = " + code);
            final String uuid = message.getMessageClientId();
            // Removing the model first makes stopTrackEvent report at most once per started
            // message; calls with no matching model return quietly.
            final TrackModel model = trackedModels.remove(uuid);
            if (model == null) {
                return;
            }
            model.setResultCode(code);
            final long stop = ServerClock.currentTime(model.isNtpTime());
            if (stop > 0) {
                model.setStopTime(stop);
            }
            model.setCreateTime(message.getCreateTime());

            // Any code other than 200 gets a description from ErrorMessages first, then from
            // V2NIMErrorCode, then the default text; 200 only has its failure reason set to an
            // empty string.
            if (code != 200) {
                if (ErrorMessages.descriptionsByCode.containsKey(code)) {
                    model.setDescription(ErrorMessages.descriptionsByCode.get(code));
                } else {
                    final V2NIMErrorCode enumVal = V2NIMErrorCode.fromCode(code);
                    if (enumVal != null) {
                        model.setDescription(enumVal.getDescription());
                    } else {
                        model.setDescription(ErrorMessages.defaultDescription);
                    }
                }
            } else {
                model.setFailReason("");
            }
            ApmEventManager.getInstance().recordEvent("msgSend", model.toMap(), 0L);
        } catch (Throwable t) {
            Logger2.error("V2ChatroomMessageSendEventManager", " stopTrackEvent Exception", t);
        }
    }
}
