/*
 * Drives super team notification pushes through the fake Server into the SDK. It checks their
 * effects on the team and member rows in SuperTeamDBHelper and on the message store. It also
 * checks observers for team removal, member updates and member removal, plus V2 conversation team
 * events. start() creates the Server before registering anything, and end() unregisters each
 * observer and restores the link and account. notify() gives every push a fresh uuid and serial
 * from seq, so a push repeats only when a test reuses a uuid.
 */
package com.netease.nimlib.biz

import com.netease.nimlib.biz.Server.Companion.ME
import com.netease.nimlib.biz.Server.Companion.packet
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.constant.NotificationType
import com.netease.nimlib.sdk.v2.team.model.V2NIMTeam
import com.netease.nimlib.session.MsgDBHelper
import com.netease.nimlib.superteam.SuperTeam
import com.netease.nimlib.superteam.SuperTeamDBHelper
import com.netease.nimlib.superteam.SuperTeamMember
import com.netease.nimlib.superteam.TeamRemoveObserver
import com.netease.nimlib.superteam.observer.SuperTeamServiceObserver
import com.netease.nimlib.task.RequestDispatcher
import com.netease.nimlib.v2.notifier.ConversationTeamNotifier
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Super team notifications pushed (service 21, command 3) through the registry to TeamNotifyHandler. */
@RunWith(RobolectricTestRunner::class)
class SuperTeamHandlersTest {

    private val tag = SuperTeamServiceObserver.TAG
    /**
     * Each observer below appends to its own list; the lists belong to the test instance, so every
     * test starts with them empty.
     */
    private val removedTeams = mutableListOf<SuperTeam>()
    private val updated = mutableListOf<String>()
    private val removedMembers = mutableListOf<String>()
    private val left = mutableListOf<Pair<V2NIMTeam, String>>()
    private val removeObserver = TeamRemoveObserver { removedTeams += it }
    private val memberUpdate = Observer<List<SuperTeamMember>> { list -> updated += list.map { it.account } }
    private val memberRemove = Observer<List<SuperTeamMember>> { list -> removedMembers += list.map { it.account } }
    private val conversations = object : ConversationTeamNotifier.Listener {
        override fun onTeamDismissed(team: V2NIMTeam) { left += team to "dismissed" }
        override fun onTeamLeft(team: V2NIMTeam, kicked: Boolean) { left += team to if (kicked) "kicked" else "left" }
    }
    private lateinit var server: Server
    /**
     * Counter feeding notify's default uuid, the message time and field 12, so each push differs
     * unless a test passes a uuid.
     */
    private var seq = 0

    @Before
    fun start() {
        server = Server()
        SuperTeamServiceObserver.registerTeamRemoveObserver(removeObserver)
        RequestDispatcher.register("$tag/observeMemberUpdate", memberUpdate)
        RequestDispatcher.register("$tag/observeMemberRemove", memberRemove)
        ConversationTeamNotifier.addListener(conversations)
    }

    @After
    fun end() {
        // The team remove observer was registered through SuperTeamServiceObserver but is
        // unregistered here under its RequestDispatcher name, like the two member observers.
        RequestDispatcher.register("$tag/observeTeamRemove", removeObserver, false)
        RequestDispatcher.register("$tag/observeMemberUpdate", memberUpdate, false)
        RequestDispatcher.register("$tag/observeMemberRemove", memberRemove, false)
        ConversationTeamNotifier.removeListener(conversations)
        Server.restore()
    }

    private fun team(tid: String, vararg accounts: String) {
        // The member count equals the number of accounts saved, so later checks on memberCount
        // start from that number.
        SuperTeamDBHelper.saveTeam(SuperTeam().apply { id = tid; memberCount = accounts.size; validFlag = 1 })
        SuperTeamDBHelper.saveMembers(accounts.map { a -> SuperTeamMember().apply { teamId = tid; account = a; setStatus(1) } })
    }

    /** A notification message of the team, its attachment {"id": kind, "data": {"ids", "tinfo"}}. */
    private fun notify(tid: String, from: String, type: NotificationType, ids: List<String> = emptyList(),
                       tinfo: Map<String, Any>? = null, uuid: String = "n${++seq}-$tid", code: Int = 200): String {
        val data = JSONObject().put("ids", JSONArray(ids))
        if (tinfo != null) data.put("tinfo", JSONObject(tinfo))
        // The kind is sent as the NotificationType ordinal, so reordering that enum changes what
        // these tests send.
        val attach = JSONObject().put("id", type.ordinal).put("data", data)
        // No request is given, so this goes out as a push; code lets a test send a failed push.
        server.send(21, 3, packet(0 to 5, 1 to 5, 2 to tid, 3 to from, 7 to 1000 + seq, 10 to attach, 11 to uuid, 12 to seq), code = code)
        return uuid
    }

    private fun member(tid: String, account: String) = SuperTeamDBHelper.queryTeamMember(tid, account)

    @Test
    fun memberChangesReachTheStoreAndTheObservers() {
        team("st1", ME, "owner", "bob")
        // tinfo holds st1, Big and 4; the stored team is expected to take Big as its name and 4 as
        // its member count.
        val invite = notify("st1", "owner", NotificationType.SUPER_TEAM_INVITE, listOf("carol"), mapOf("1" to "st1", "3" to "Big", "9" to 4))
        assertTrue(member("st1", "carol")!!.isInTeam)
        assertEquals("owner", member("st1", "carol")!!.inviter)
        assertEquals("Big" to 4, SuperTeamDBHelper.querySuperTeam("st1").let { it.name to it.memberCount })
        assertEquals(listOf("carol"), updated)
        // The notification itself is stored as a message in the team's session.
        assertEquals("the notification is kept as a message", "st1", MsgDBHelper.queryMessageByUuid(invite).sessionId)

        notify("st1", "owner", NotificationType.SUPER_TEAM_KICK, listOf("bob"))
        assertFalse(member("st1", "bob")!!.isInTeam)
        assertEquals(listOf("bob"), removedMembers)
        val team = SuperTeamDBHelper.querySuperTeam("st1")
        // Kicking bob out of 4 members leaves 3.
        assertEquals(3, team.memberCount)
        assertTrue("others kicked: the team stays the account's", team.isMyTeam)
        // Others being kicked must not reach the team-removal observer or the conversation
        // listener.
        assertTrue(removedTeams.isEmpty() && left.isEmpty())
    }

    @Test
    fun leavingBeingKickedOrADismissInvalidatesTheTeamAndTellsTheRemoveObservers() {
        team("st2", ME, "owner")
        team("st3", ME, "owner")
        team("st4", ME, "owner")
        // The account loses a team in three ways: it leaves itself, the owner dismisses the team,
        // or the owner kicks ME.
        notify("st2", ME, NotificationType.SUPER_TEAM_LEAVE)
        notify("st3", "owner", NotificationType.SUPER_TEAM_DISMISS)
        notify("st4", "owner", NotificationType.SUPER_TEAM_KICK, listOf(ME))
        assertEquals(listOf("st2", "st3", "st4"), removedTeams.map { it.id })
        for (tid in listOf("st2", "st3", "st4")) {
            assertFalse("$tid is no longer the account's", SuperTeamDBHelper.querySuperTeam(tid).isMyTeam)
        }
        // The conversation listener tells the three cases apart as left, dismissed and kicked.
        assertEquals(listOf("st2" to "left", "st3" to "dismissed", "st4" to "kicked"), left.map { it.first.teamId to it.second })
        assertFalse(left.any { it.first.isValidTeam })
        // st2 started with 2 members and ME left, so 1 remains.
        assertEquals(1, SuperTeamDBHelper.querySuperTeam("st2").memberCount)
        assertFalse(member("st2", ME)!!.isInTeam)
    }

    @Test
    fun aFailedOrRepeatedPushChangesNothing() {
        team("st5", ME, "owner")
        // A push with code 500 neither adds dan nor stores the notification as a message.
        val refused = notify("st5", "owner", NotificationType.SUPER_TEAM_INVITE, listOf("dan"), code = 500)
        assertNull(member("st5", "dan"))
        assertNull(MsgDBHelper.queryMessageByUuid(refused))

        val once = notify("st5", "owner", NotificationType.SUPER_TEAM_ADD_MANAGER, listOf("owner"))
        // Reuses the first push's uuid with another kind. The second push is dropped, so eve never
        // joins and updated holds only owner from the add-manager push.
        notify("st5", "owner", NotificationType.SUPER_TEAM_INVITE, listOf("eve"), uuid = once)
        assertNull("a packet pushed again is not handled again", member("st5", "eve"))
        assertEquals(listOf("owner"), updated)
    }
}
