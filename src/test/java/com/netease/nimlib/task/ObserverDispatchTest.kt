/*
 * Checks how observers receive events. An observer that is added gets the current value once, on
 * the main thread. A RequestDispatcher registration that asks for the current value gets one only
 * where a value exists. List, session and pair tasks reach the matching callback by their kind. No
 * server is used: the first test starts the app through AppStartup, and the second calls each
 * task's run directly on the test thread.
 */
package com.netease.nimlib.task

import android.os.Looper
import android.util.Pair
import app.bridge3.AppStartup
import com.netease.nimlib.SdkStatus
import com.netease.nimlib.plugin.PluginManager
import com.netease.nimlib.plugin.interact.ISignallingInteract
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.user.UserInfo
import com.netease.nimlib.v2.base.PairDispatchTask
import com.netease.nimlib.v2.base.SessionDispatchTask
import com.netease.nimlib.v2.base.SessionEventHandler
import com.netease.nimlib.v2.base.SessionUpdateHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ObserverDispatchTest {

    @Test
    fun anAddedObserverIsGivenTheCurrentValueOnTheMainThreadOnce() {
        AppStartup.setUp(RuntimeEnvironment.getApplication())
        val statuses = mutableListOf<StatusCode>()
        val observer = Observer<StatusCode> { statuses += it }
        val auth = NIMClient.getService(AuthServiceObserver::class.java)
        // Nothing arrives until the main looper idles, and then only one status arrives, although
        // the observer was added twice. So the current value is posted to the main thread, and a
        // repeated registration does not deliver it again.
        auth.observeOnlineStatus(observer, true)
        assertEquals(listOf<StatusCode>(), statuses)
        auth.observeOnlineStatus(observer, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(SdkStatus.getStatus()), statuses)
        auth.observeOnlineStatus(observer, false)

        val seen = mutableListOf<Any>()
        // Asking for the current value delivers true for the main-process init result. For the
        // signalling notification nothing is delivered, because no signalling plugin is registered
        // yet.
        RequestDispatcher.register("SdkLifecycleObserver/observeMainProcessInitCompleteResult", Observer<Any> { seen += it }, true)
        RequestDispatcher.register("SignallingServiceObserver/observeOnlineNotification", Observer<Any> { seen += it }, true)
        // The plugin gives "online" only for the online-notification key. observeOtherEvent
        // therefore gets null, and nothing is delivered for it.
        PluginManager.getInstance().register(ISignallingInteract::class.java, ISignallingInteract { name ->
            if (name == "SignallingServiceObserver/observeOnlineNotification") "online" else null
        })
        try {
            RequestDispatcher.register("SignallingServiceObserver/observeOnlineNotification", Observer<Any> { seen += it }, true)
            RequestDispatcher.register("SignallingServiceObserver/observeOtherEvent", Observer<Any> { seen += it }, true)
        } finally {
            // Done in finally so that the plugin does not outlive this test.
            PluginManager.getInstance().register(ISignallingInteract::class.java, null)
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Values arrive in registration order, with only the init result and the plugin's value.
        assertEquals(listOf<Any>(true, "online"), seen)
    }

    @Test
    fun listAndSessionTasksReachTheirObserversByKind() {
        val got = mutableListOf<String>()
        val observer = object : EventDispatcher.Observer {
            override fun onItems(change: EventDispatcher.ItemChange, items: List<*>) { got += "$change $items" }
            override fun onUserInfoChanged(users: List<UserInfo>) { got += "users ${users.size}" }
        }
        val events = object : SessionEventHandler.Listener {
            override fun onSession(sessionId: String, sessionType: SessionTypeEnum, extraId: String?) { got += "event $sessionId" }
        }
        val updates = object : SessionEventHandler.Listener {
            override fun onPair(pair: Pair<*, *>) { got += "update ${pair.first}" }
        }
        EventDispatcher.addObserver(observer)
        SessionEventHandler.addListener(events)
        SessionUpdateHandler.addListener(updates)
        try {
            // Kind codes seen here: 0 with a user list goes to onUserInfoChanged, 3 to ADDED, 11
            // to REVOKED and -1 to CLEARED. The session task reaches onSession and the pair task
            // reaches onPair.
            ListTask(listOf<UserInfo>(), 0).run()
            ListTask(listOf("a"), 3).run()
            ListTask(listOf("b"), 11).run()
            ListTask(listOf("c"), -1).run()
            SessionDispatchTask("s1", SessionTypeEnum.P2P, null, 0).run()
            PairDispatchTask(Pair("p1", 1), 7).run()
        } finally {
            // Listeners are removed in finally, because the dispatchers keep them across tests.
            EventDispatcher.removeObserver(observer)
            SessionEventHandler.removeListener(events)
            SessionUpdateHandler.removeListener(updates)
        }
        assertEquals(listOf("users 0", "ADDED [a]", "REVOKED [b]", "CLEARED [c]", "event s1", "update p1"), got)
    }
}
