package com.netease.nimlib.session.dispatch

import com.netease.nimlib.AppConfig
import com.netease.nimlib.migration.MessageSerializer
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.MessageKey
import com.netease.nimlib.session.IMMessageImpl
import com.netease.nimlib.session.MsgDBHelper

/** The forms a message is handed on in: its key, its full JSON, a short line for the log. */
object MessageMapper {

    /** A P2P message received names this account as its receiver; any other names its conversation. */
    fun toMessageKey(message: IMMessage): MessageKey {
        val received = message.sessionType == SessionTypeEnum.P2P && message.sessionId == message.fromAccount
        val to = if (received) AppConfig.getAccount() else message.sessionId
        return MessageKey(message.sessionType, message.fromAccount, to, message.time, message.serverId, message.uuid)
    }

    /** The kept message of the client id; null when none is kept. */
    fun fromKey(uuid: String): IMMessageImpl? = MsgDBHelper.queryMessageByUuid(uuid)

    fun toMessageDetail(message: IMMessage): String = MessageSerializer.serialize(message, AppConfig.getAccount())

    fun toMessageInfo(message: IMMessage): String =
        "uuid=${message.uuid}, session=${message.sessionType}/${message.sessionId}, type=${message.msgType}, time=${message.time}"
}
