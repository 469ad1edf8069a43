/*
 * Runs the SDK's login service against an in-process ImServer. The companion starts the server
 * once for the whole class, with a token for every test account. Before each test, a fresh
 * DartSide sets up the app and SDK, and the SDK's LBS address is pointed at the server. The
 * server's lbsUp and accepting switches are restored, and a listener is registered that records
 * status changes, failure codes and kick reasons. After each test, the service logs out and the
 * test waits for LOGOUT, so the shared service starts the next test logged out. Tests run in name
 * order, so a_lbsDownFallsBackToTheDefaultLink comes first.
 */
package app.ns

import android.os.Looper
import com.netease.nimlib.SdkConfig
import com.netease.nimlib.biz.Server.Companion.packet
import com.netease.nimlib.push.packet.pack.PushPacket
import com.netease.nimlib.report.util.ServerClock
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.constant.NotificationType
import com.netease.nimlib.sdk.msg.model.MessageReceipt
import com.netease.nimlib.sdk.v2.V2NIMError
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginListener
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus
import com.netease.nimlib.sdk.v2.auth.option.V2NIMLoginOption
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType
import com.netease.nimlib.sdk.v2.topic.V2NIMTopic
import com.netease.nimlib.sdk.v2.topic.V2NIMTopicRefer
import com.netease.nimlib.sdk.v2.utils.V2NIMConversationIdUtil
import com.netease.nimlib.session.IMMessageImpl
import com.netease.nimlib.session.MsgDBHelper
import com.netease.nimlib.superteam.SuperTeam
import com.netease.nimlib.superteam.SuperTeamDBHelper
import com.netease.nimlib.superteam.SuperTeamMember
import com.netease.nimlib.superteam.observer.SuperTeamServiceObserver
import com.netease.nimlib.task.EventDispatcher
import com.netease.nimlib.task.RequestDispatcher
import com.netease.nimlib.v2.login.LoginServiceImpl
import com.netease.nimlib.v2.notify.TopicNotifier
import com.netease.nimlib.v2.topic.TopicDatabaseHelper
import com.netease.nimlib.v2.topic.TopicPacketHelper
import imserver.ImServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** The IM login through the SDK's login service, against the loopback stand-in server. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class LoginTest {
    companion object {
        /**
         * A single server serves every test and keeps running between them. Its counters grow over
         * the class, so tests compare accepted against a value taken beforehand.
         */
        val server = ImServer(mapOf("ann" to "t-ann", "bob" to "t-bob", "cat" to "t-cat", "dan" to "t-dan", "eve" to "t-eve", "fay" to "t-fay", "hal" to "t-hal", "ivy" to "t-ivy")).also { it.start() }
    }

    /**
     * Thread-safe lists, because the test thread reads them while polling and callbacks can arrive
     * on other threads.
     */
    private val statuses = CopyOnWriteArrayList<V2NIMLoginStatus>()
    private val failures = CopyOnWriteArrayList<Int>()
    private val kicks = CopyOnWriteArrayList<Int>()
    private val listener = object : V2NIMLoginListener {
        override fun onLoginStatus(status: V2NIMLoginStatus) { statuses.add(status) }
        override fun onLoginFailed(error: V2NIMError) { failures.add(error.code) }
        override fun onKickedOffline(reason: Int) { kicks.add(reason) }
    }
    private lateinit var service: LoginServiceImpl

    @Before
    fun start() {
        DartSide()
        SdkConfig.getOptions().serverConfig.lbs = server.lbsUrl()
        server.lbsUp = true
        server.accepting = true
        service = LoginServiceImpl.getInstance()
        // Resets any reconnect delay provider a previous test installed.
        service.setReconnectDelayProvider(null)
        service.addLoginListener(listener)
    }

    @After
    fun end() {
        // Waits for both the logout callback and the LOGOUT status before removing the listener.
        var out = false
        service.logout({ out = true }, null)
        await { out && service.loginStatus == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT }
        service.removeLoginListener(listener)
    }

    /**
     * Polls done while idling the main looper in 20 ms steps, since some SDK work waits on that
     * looper. Fails with "timed out" once timeoutMs has passed.
     */
    private fun await(timeoutMs: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * Counts the server's received entries of the form "2/2 account", which this helper treats as
     * login requests.
     */
    private fun logins(account: String) = server.received.count { it == "2/2 $account" }

    @Test
    fun a_lbsDownFallsBackToTheDefaultLink() {
        // With LBS down, the login must reach the server through defaultLink. defaultLink is
        // cleared afterwards, so later tests go through LBS again.
        server.lbsUp = false
        SdkConfig.getOptions().serverConfig.defaultLink = server.linkAddress()
        service.login("fay", "t-fay", null, null, null)
        await { "fay" in server.loggedIn() }
        SdkConfig.getOptions().serverConfig.defaultLink = null
    }

    @Test
    fun goodTokenLogsInWithStatusEventsInOrderThenLogsOut() {
        var ok = false
        service.login("ann", "t-ann", null, { ok = true }, null)
        await { ok }
        // Exactly LOGINING and then LOGINED were recorded. After logout, the status reaches
        // LOGOUT, the server drops the session and logs a "2/3 ann" entry.
        assertEquals(listOf(V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINING, V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED), statuses)
        assertEquals("ann", service.loginUser)
        assertEquals(listOf("ann"), server.loggedIn())
        service.logout(null, null)
        await { statuses.last() == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT }
        await { server.loggedIn().isEmpty() }
        assertTrue("2/3 ann" in server.received)
    }

    @Test
    fun badTokenFailsWith302WithoutRetry() {
        var code = 0
        service.login("bob", "wrong", null, null, { code = it.code })
        await { code != 0 }
        // A wrong token fails with 302, reported once to the callback and once to the listener.
        // Waiting 1.5 s then shows the server saw one login for bob, so no retry was made.
        assertEquals(302, code)
        assertEquals(listOf(302), failures)
        Thread.sleep(1500)
        assertEquals(1, logins("bob"))
    }

    @Test
    fun refusedLinksAreRetriedUpToTheOptionsCountThenGiveUp() {
        server.accepting = false
        val before = server.accepted.get()
        var code = 0
        // The server refuses links and retryCount is 2, so the login gives up with 415 after three
        // connections: the first attempt plus two retries.
        service.login("cat", "t-cat", V2NIMLoginOption().apply { retryCount = 2 }, null, { code = it.code })
        await { code != 0 }
        assertEquals(415, code)
        assertEquals(3, server.accepted.get() - before)
    }

    @Test
    fun droppedLinkReconnectsWithBackoffUntilLoggedInAgain() {
        val asked = CopyOnWriteArrayList<Long>()
        // The provider records each value the service passes in and returns 0, so reconnects start
        // at once. The first three recorded values must grow strictly.
        service.setReconnectDelayProvider { asked.add(it); 0 }
        service.login("dan", "t-dan", null, null, null)
        await { "dan" in server.loggedIn() && statuses.lastOrNull() == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED }
        server.accepting = false
        // Dropping every link while refusing new ones forces repeated reconnects. Once accepting
        // resumes, dan logs in again and the status returns to LOGINED.
        server.dropAll()
        await { asked.size >= 3 }
        assertTrue("back-off grows: $asked", asked[0] < asked[1] && asked[1] < asked[2])
        server.accepting = true
        await { "dan" in server.loggedIn() }
        await { statuses.last() == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED }
    }

    @Test
    fun logoutWhileABrokenLoginWaitsEndsItAndTheNextLoginGoesThrough() {
        server.accepting = false
        service.login("ann", "t-ann", null, null, null)
        val end = System.currentTimeMillis() + 8000
        // the main looper is not run, so the broken login's retry stays waiting on it
        while (statuses.lastOrNull() != V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
        // The failed login has already reported LOGOUT. Logging out ends its waiting retry, so the
        // bob login that follows is the only session on the server.
        service.logout(null, null)
        server.accepting = true
        var ok = false
        service.login("bob", "t-bob", null, { ok = true }, null)
        await { ok }
        assertEquals(listOf("bob"), server.loggedIn())
    }

    @Test
    fun serverClockTakesTheLoginAnswersTime() {
        service.login("hal", "t-hal", null, null, null)
        await { statuses.lastOrNull() == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED }
        // After login, ServerClock is synced and within 2 s of local time. getTime returns its
        // second argument when it is nonzero, so 1234 gives 1234, while 0 gives the server time.
        assertTrue(ServerClock.isSynced())
        assertTrue(Math.abs(ServerClock.currentServerTime() - System.currentTimeMillis()) < 2000)
        assertTrue(Math.abs(ServerClock.getTime(true, 0) - System.currentTimeMillis()) < 2000)
        assertEquals(1234L, ServerClock.getTime(true, 1234))
    }

    @Test
    fun kickOutLogsOutAndDoesNotReconnect() {
        service.login("eve", "t-eve", null, null, null)
        await { "eve" in server.loggedIn() }
        // kick returns true when eve had a session. Reason 5 reaches onKickedOffline and the
        // status goes to LOGOUT. 1.5 s later the server still counts one login, so no reconnect
        // happened.
        assertTrue(server.kick("eve", 5))
        await { kicks == listOf(5) }
        await { service.loginStatus == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT }
        Thread.sleep(1500)
        assertEquals(1, logins("eve"))
    }

    @Test
    fun pushesReachTheirStoresAndObservers() {
        val heard = CopyOnWriteArrayList<String>()
        // The observers for receipts and edits, super team members and added topics each add a
        // tagged line to heard. The finally block removes them, so later tests are not affected.
        val events = object : EventDispatcher.Observer {
            override fun onMessageReceipts(receipts: List<MessageReceipt>) { receipts.forEach { heard += "receipt ${it.sessionId}" } }
            override fun onMessagesModified(messages: List<IMMessageImpl>) { messages.forEach { heard += "edit ${it.uuid}" } }
        }
        val members = Observer<List<SuperTeamMember>> { list -> list.forEach { heard += "member ${it.account}" } }
        val topics = object : TopicNotifier.Listener {
            override fun onTopicAdded(topic: V2NIMTopic) { heard += "topic ${topic.topicName}" }
            override fun onTopicUpdated(topic: V2NIMTopic) {}
            override fun onTopicsRemoved(topics: List<V2NIMTopicRefer>) {}
        }
        EventDispatcher.addObserver(events)
        RequestDispatcher.register("${SuperTeamServiceObserver.TAG}/observeMemberUpdate", members)
        TopicNotifier.addListener(topics)
        try {
            service.login("ivy", "t-ivy", null, null, null)
            await { statuses.lastOrNull() == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED }
            // Seeds the stores the pushes refer to: message p-1 to be edited, and super team p-st
            // with two members, so the invite adds carol to an existing team.
            MsgDBHelper.saveMessages(listOf(IMMessageImpl().apply { uuid = "p-1"; sessionId = "peer"; content = "hello"; time = 1200; modifyTime = 1500 }))
            SuperTeamDBHelper.saveTeam(SuperTeam().apply { id = "p-st"; memberCount = 2; validFlag = 1 })
            SuperTeamDBHelper.saveMembers(listOf("ivy", "owner").map { a -> SuperTeamMember().apply { teamId = "p-st"; account = a; setStatus(1) } })
            val invite = JSONObject().put("id", NotificationType.SUPER_TEAM_INVITE.ordinal).put("data", JSONObject().put("ids", JSONArray(listOf("carol"))))
            // Four pushes, which the assertions below tie to a receipt for peer, an edit of p-1,
            // an invite of carol into p-st and a topic named pushed in team p-team. Only the first
            // push's return value is checked.
            assertTrue(server.push("ivy", 7, 12, packet(1 to "peer", 2 to 1000, 3 to "p-1")))
            server.push("ivy", 7, 33, packet(0 to 0, 11 to "p-1", 9 to "edited", 62 to 2500, 63 to "peer"))
            server.push("ivy", 21, 3, packet(0 to 5, 1 to 5, 2 to "p-st", 3 to "owner", 7 to 1300, 10 to invite, 11 to "p-2", 12 to 1))
            server.push("ivy", 38, 101, PushPacket().put(1, 2).put(2, "p-team").put(3, 7L).put(4, 500L)
                .put(6, TopicPacketHelper.buildExtensionJson("pushed", "root", "97", 400L)).put(10, 1000L))
            // Waiting for four lines covers the remaining pushes, and sorting removes any
            // dependence on arrival order.
            await { heard.size == 4 }
            assertEquals(listOf("edit p-1", "member carol", "receipt peer", "topic pushed"), heard.sorted())
            // Each push must also have updated its store: the edited content, carol's membership,
            // and the topic looked up by the team's conversation id with 7 and 500 as sent in the
            // push.
            assertEquals("edited", MsgDBHelper.queryMessageByUuid("p-1").content)
            assertTrue(SuperTeamDBHelper.queryTeamMember("p-st", "carol")!!.isInTeam)
            val team = V2NIMConversationIdUtil.conversationId("p-team", V2NIMConversationType.V2NIM_CONVERSATION_TYPE_TEAM)
            assertEquals("pushed", TopicDatabaseHelper.getInstance().queryTopic(team, 7, 500)!!.topicName)
        } finally {
            EventDispatcher.removeObserver(events)
            RequestDispatcher.register("${SuperTeamServiceObserver.TAG}/observeMemberUpdate", members, false)
            TopicNotifier.removeListener(topics)
        }
    }
}
