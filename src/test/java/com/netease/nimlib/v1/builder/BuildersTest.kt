/*
 * Builds a team, a recent contact, a collect info and an online client from the fields of one JSON
 * object through the v1 builders. It checks what each built object reports, including fields the
 * builders derive rather than copy.
 */
package com.netease.nimlib.v1.builder

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.constant.TeamAllMuteModeEnum
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuildersTest {

    @Test
    fun buildersMakeTheSdkObjectsFromJson() {
        val json = JSONObject("""{"team":{"id":"t1","name":"Club","type":1,"myTeam":true,"mute":true,"allMute":true},
            "contact":{"id":"bob","unread":3,"ext":{"pinned":true},"attach":{"url":"a.png"}},
            "collect":{"id":9,"type":2,"data":"d","unique":"u"},"client":{"type":16,"device":"dev"}}""")

        val t = json.getJSONObject("team")
        // The type is found by matching the enum value, so 1 selects Advanced. An unknown value
        // would make first throw.
        val team = TeamBuilder.builder().id(t.getString("id")).name(t.getString("name"))
            .type(TeamTypeEnum.values().first { it.value == t.getInt("type") })
            .myTeam(t.getBoolean("myTeam")).mute(t.getBoolean("mute")).allMute(t.getBoolean("allMute")).build()
        // myTeam true gives both flags 1. mute true gives the Mute notify type, and allMute true
        // gives the MuteNormal mode.
        assertEquals(1, team.validFlag)
        assertEquals(1, team.memberFlag)
        assertEquals(TeamTypeEnum.Advanced.value, team.type)
        assertEquals(TeamMessageNotifyTypeEnum.Mute, team.messageNotifyType)
        assertEquals(TeamAllMuteModeEnum.MuteNormal.value, team.muteMode)
        // A team built with myTeam false has validFlag 0.
        val quiet = TeamBuilder.builder().id("t2").myTeam(false).build()
        assertEquals(0, quiet.validFlag)

        val c = json.getJSONObject("contact")
        val ext = c.getJSONObject("ext")
        val attach = c.getJSONObject("attach")
        // The extension map and the attachment are stored as JSON strings. Here the attachment's
        // toJson returns the text of the attach object, which is read back through attachStr.
        val contact = RecentContactBuilder.builder().contactId(c.getString("id")).sessionType(SessionTypeEnum.P2P)
            .unreadCount(c.getInt("unread")).extension(mapOf("pinned" to ext.getBoolean("pinned")))
            .attachment(MsgAttachment { attach.toString() }).build()
        assertEquals("bob", contact.contactId)
        assertEquals(3, contact.unreadCount)
        assertEquals(true, JSONObject(contact.extensionStr).getBoolean("pinned"))
        assertEquals("a.png", JSONObject(contact.attachStr).getString("url"))

        val f = json.getJSONObject("collect")
        val info = CollectInfoBuilder.builder().id(f.getLong("id")).type(f.getInt("type")).data(f.getString("data"))
            .uniqueId(f.getString("unique")).build()
        // The id stays a Long (9L) while type stays an Int, and listOf compares both kinds.
        assertEquals(listOf<Any>(9L, 2, "d", "u"), listOf(info.id, info.type, info.data, info.uniqueId))

        val o = json.getJSONObject("client")
        val client = OnlineClientBuilder.builder().clientType(o.getInt("type")).deviceId(o.getString("device")).build()
        assertEquals(16, client.clientType)
        assertEquals("dev", client.deviceId)
    }
}
