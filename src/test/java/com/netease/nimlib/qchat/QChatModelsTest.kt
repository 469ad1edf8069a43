/*
 * Builds each QChat model from a hand-made PushPacket and checks the fields that come out, with no
 * server involved. Servers, server members, channels, channel members, invite records and messages
 * are parsed straight from packets. A typing event, by contrast, is built from a system
 * notification that was itself parsed from a packet. The values are kept distinct, so each one
 * shows up in a single asserted field.
 */
package com.netease.nimlib.qchat

import com.netease.nimlib.push.packet.pack.PushPacket
import com.netease.nimlib.qchat.model.QChatChannelImpl
import com.netease.nimlib.qchat.model.QChatChannelMemberImpl
import com.netease.nimlib.qchat.model.QChatInviteApplyRecordImpl
import com.netease.nimlib.qchat.model.QChatMessageImpl
import com.netease.nimlib.qchat.model.QChatServerImpl
import com.netease.nimlib.qchat.model.QChatServerMemberImpl
import com.netease.nimlib.qchat.model.QChatSystemNotificationImpl
import com.netease.nimlib.qchat.model.QChatTypingEventImpl
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.qchat.enums.QChatChannelType
import com.netease.nimlib.sdk.qchat.enums.QChatInviteApplyRecordType
import com.netease.nimlib.sdk.qchat.enums.QChatMemberType
import com.netease.nimlib.sdk.qchat.enums.QChatVisitorMode
import com.netease.nimlib.sdk.qchat.model.inviteapplyrecord.QChatInviteRecordData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** QChat's model parsers build servers, members, channels, records, typing events and messages from packets. */
@RunWith(RobolectricTestRunner::class)
class QChatModelsTest {

    @Test
    fun serversAndMembersFromPackets() {
        // Tag 1 carries serverId 7 and tag 3 the name "club"; memberNumber, isValid, searchEnable
        // and reorderWeight are read from the other tags.
        val server = QChatServerImpl.fromPacket(PushPacket().put(1, 7L).put(3, "club").put(6, "qa").put(7, 3).put(10, 0).put(17, 5L))
        assertEquals(7L, server.serverId)
        assertEquals("club", server.name)
        assertEquals(3, server.memberNumber)
        assertFalse(server.isValid)
        assertTrue(server.searchEnable)
        // searchType comes back null from this packet.
        assertNull(server.searchType)
        assertEquals(5L, server.reorderWeight)

        val member = QChatServerMemberImpl.fromPacket(PushPacket().put(1, 7L).put(3, "qb").put(4, "Bee").put(7, 1))
        assertEquals("qb", member.accid)
        // The member's type parses to Owner from this packet.
        assertEquals(QChatMemberType.Owner, member.type)
        assertTrue(member.isValid)
    }

    @Test
    fun channelsAndChannelMembersFromPackets() {
        val channel = QChatChannelImpl.fromPacket(PushPacket().put(1, 8L).put(2, 7L).put(4, "general").put(7, 0).put(13, 2L))
        assertEquals(8L, channel.channelId)
        // This packet's fields give a MessageChannel that is valid and in category 2.
        assertEquals(QChatChannelType.MessageChannel, channel.type)
        assertTrue(channel.isValid)
        assertEquals(2L, channel.categoryId)
        // reorderWeight is null, and the visitor mode reads FOLLOW.
        assertNull(channel.reorderWeight)
        assertEquals(QChatVisitorMode.FOLLOW, channel.visitorMode)

        // Avatar, account and nick each come from their own tag, alongside the server and channel
        // ids.
        val member = QChatChannelMemberImpl.fromPacket(PushPacket().put(1, 7L).put(2, 8L).put(3, "a.png").put(4, "qb").put(5, "Bee"))
        assertEquals("qb", member.accid)
        assertEquals("a.png", member.avatar)
        assertEquals("Bee", member.nick)
    }

    @Test
    fun recordsAndTypingEventsFromPackets() {
        // The JSON keys differ from the model's: inviteMsg surfaces as invitePostscript and
        // inviteUsers as invitedUsers.
        val data = """{"inviteMsg":"join us","inviteUsers":[{"accid":"qb","status":1}]}"""
        val record = QChatInviteApplyRecordImpl.fromPacket(PushPacket().put(1, "qa").put(2, 2).put(3, 7L).put(9, data))
        // The record type parses to INVITE, and data is cast to the invite form that goes with it.
        assertEquals(QChatInviteApplyRecordType.INVITE, record.type)
        val invite = record.data as QChatInviteRecordData
        assertEquals("join us", invite.invitePostscript)
        assertEquals("qb", invite.invitedUsers[0].accid)

        val notification = QChatSystemNotificationImpl.fromPacket(PushPacket().put(1, 7L).put(2, 8L).put(3, "qb").put(6, 99L).put(8, """{"typing":true}"""))
        // The typing event is built from the notification, not from the packet: channel, sender
        // and time carry over, and the JSON string becomes the extension map.
        val typing = QChatTypingEventImpl.fromNotification(notification)
        assertEquals(8L, typing.channelId)
        assertEquals("qb", typing.fromAccount)
        assertEquals(99L, typing.time)
        // The JSON true comes back as a Boolean in the extension map.
        assertEquals(true, typing.extension["typing"])
    }

    @Test
    fun aVoiceMessageFromAPacketKeepsItsFile() {
        // The type is audio, so the JSON in the attachment tag parses into an AudioAttachment that
        // keeps the file's URL.
        val message = QChatMessageImpl.fromPacket(PushPacket().put(1, 7L).put(2, 8L).put(8, MsgTypeEnum.audio.value).put(10, """{"url":"http://files/v.aac","ext":"aac"}"""))
        assertEquals("http://files/v.aac", (message.attachment as AudioAttachment).url)
    }
}
